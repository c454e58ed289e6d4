/*
 * Builds a list of UserInfo from an XML response converted to JSON, following result → status into
 * initBase and result → data → users → user into the list. Errors are printed, not thrown, and any
 * missing level leaves the list null.
 */
package soltezo.talrilia.pojo;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Users extends BaseObj{
	private static final long serialVersionUID=189871L;
	private List<UserInfo> users;
	public Users(Response res){
		try {
			String str=res.asString();
			JSONObject json=XML.toJSONObject(str);
			if(!json.isNull("result")){
				JSONObject result=json.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status=result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data=result.getJSONObject("data");
					if(!data.isNull("users")){
						JSONObject us=data.getJSONObject("users");
						// A lone user comes as an object rather than an array; getJSONArray then
						// throws, and the catch builds a one-element list. An empty array gives
						// null from UserInfo.list.
						try{
							JSONArray list=us.getJSONArray("user");
							if(list!=null){
								users=UserInfo.list(list);
							}
						}catch(JSONException e){
							JSONObject list=us.getJSONObject("user");
							if(list!=null){
								users=new ArrayList<UserInfo>();
								users.add(new UserInfo(list));
							}
						}
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	public List<UserInfo> getUsers() {
		return users;
	}
	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
