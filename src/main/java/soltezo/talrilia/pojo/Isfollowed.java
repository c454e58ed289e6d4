/*
 * Reads whether a follow relation exists from an XML response converted to JSON, setting
 * isfollowed only from the result.isfollowed value.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Isfollowed implements Serializable{
	private static final long serialVersionUID = 121112L;
	private boolean isfollowed;
	
	public boolean isIsfollowed() {
		return isfollowed;
	}
	public void setIsfollowed(boolean isfollowed) {
		this.isfollowed = isfollowed;
	}
	public Isfollowed(Response res){
		try {
			String text =res.asString();
			JSONObject json = XML.toJSONObject(text);
			if(!json.isNull("result")){
				JSONObject result = json.getJSONObject("result");
				if(!result.isNull("isfollowed")){
					int value = result.getInt("isfollowed");
					// Only the value 1 gives true. Any other value gives false, and a missing key
					// or a printed parse error leaves the default false, so false cannot tell "not
					// following" apart from "no answer".
					if(value == 1){
					  this.isfollowed = true;
					}else{
					  this.isfollowed = false;
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
