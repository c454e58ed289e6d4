/*
 * Reads the outcome of a logo change from an XML response converted to JSON, taking success,
 * alert, checked and logourl from its xmlData element. Errors are printed rather than thrown.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class ModifyLogoResult implements Serializable {
	private static final long serialVersionUID = 11221112L;
	private int success;
	private String alert;
	private int checked;
	private String logourl;

	public ModifyLogoResult(Response res) {
		try {
			String text = res.asString();
			JSONObject obj = XML.toJSONObject(text);
			if (!obj.isNull("xmlData")) {
				JSONObject json = obj.getJSONObject("xmlData");
				// All four keys are read in order. If one is missing, the earlier ones keep their
				// values; for example, a missing "checked" leaves success and alert set, checked
				// at 0 and logourl null.
				this.success = json.getInt("success");
				this.alert = json.getString("alert");
				this.checked = json.getInt("checked");
				this.logourl = json.getString("logourl");
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

}
