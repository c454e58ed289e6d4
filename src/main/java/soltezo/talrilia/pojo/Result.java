/*
 * Carries only the reply status: the XML text is converted to JSON, and result.status, when
 * present, goes to initBase, with errors printed rather than thrown. The no-argument constructor
 * creates an instance without reading any reply.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Result extends BaseObj {

	private static final long serialVersionUID = 12321l;

	public Result() {
		
	}
	
	public Result(Response res){
		try {
			String str = res.asString();
			JSONObject josn = XML.toJSONObject(str);			
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");		
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}					
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
