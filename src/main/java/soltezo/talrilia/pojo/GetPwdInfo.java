package soltezo.talrilia.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import soltezo.talrilia.json.XML;

/**
 * Reply of getpassword.aspx: <wapuser><error>1</error><message>…</message></wapuser>, where
 * error 1 means the password was sent and message is the text to show.
 */
public class GetPwdInfo implements Serializable {

	private static final long serialVersionUID = 13442112L;
	private int error;
	private String message;

	public GetPwdInfo(Response res) {
		try {
			String text = res.asString();
			JSONObject obj = XML.toJSONObject(text);
			if (!obj.isNull("wapuser")) {
				JSONObject json = obj.getJSONObject("wapuser");
				this.error = json.getInt("error");
				this.message = json.getString("message");
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
