package soltezo.talrilia.pojo;

import org.json.JSONException;
import org.json.JSONObject;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import soltezo.talrilia.json.XML;

/**
 * Reply of modifypassword.aspx: <wapuser><error>1</error></wapuser>, where error 1 means the
 * password was changed.
 */
public class ReturnInfo {
	private int error;

	public ReturnInfo(Response res) {
		try {
			JSONObject obj = XML.toJSONObject(res.asString());
			if (!obj.isNull("wapuser")) {
				this.error = obj.getJSONObject("wapuser").getInt("error");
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
}
