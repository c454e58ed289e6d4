/*
 * Reads one user from an XML response converted to JSON: result → status feeds initBase, and
 * result → data → user becomes a UserInfo. A missing level leaves user null, and parse or HTTP
 * errors are only printed.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class User extends BaseObj{
	private static final long serialVersionUID = 122121L;
	private UserInfo user;
	public User(Response res){
		try {
			String xml=res.asString();
			JSONObject json=XML.toJSONObject(xml);
			if(!json.isNull("result")){
				JSONObject result=json.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status=result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data=result.getJSONObject("data");
					if(!data.isNull("user")){
						JSONObject us=data.getJSONObject("user");
						// UserInfo handles its own key errors, so a partly filled object can land
						// here.
						user=new UserInfo(us);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
}
