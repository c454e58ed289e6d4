/*
 * Parses a notification-count response. The raw body is logged, converted from XML to JSON,
 * result.status goes to initBase inherited from BaseObj, and result.data.notification supplies the
 * new at, comment, follower and message counts plus an overall flag. HTTP and JSON errors are
 * printed, leaving the defaults.
 */
package soltezo.talrilia.pojo;

import android.util.Log;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Notification extends BaseObj {
	private static final long serialVersionUID = 11121311L;
	private int new_at;
	private int new_comment;
	private int new_follower;
	private int new_message;
	private boolean has_new_notification;
	
	public Notification(Response res){
		try {
			String xml = res.asString();
			// Logs the whole raw body at error level under the tag "notification/news" on every
			// construction, before any parsing.
			Log.e("notification/news", xml);
			JSONObject json = XML.toJSONObject(xml);
			if (!json.isNull("result")) {
				JSONObject result = json.getJSONObject("result");
				if (!result.isNull("status")) {
					JSONObject stus = result.getJSONObject("status");
					initBase(stus);
				}
				if (!result.isNull("data")) {
					JSONObject data = result.getJSONObject("data");
					if (!data.isNull("notification")) {
						JSONObject msgs = data.getJSONObject("notification");
						// The counts are read in order. A missing key stops parsing, so later
						// counts stay 0 and has_new_notification stays false.
						this.new_at = msgs.getInt("new_at");
						this.new_comment = msgs.getInt("new_comment");
						this.new_follower = msgs.getInt("new_follower");
						this.new_message = msgs.getInt("new_message");
						// org.json's getBoolean accepts a boolean or the strings "true" and
						// "false" in any letter case; any other value throws JSONException.
						this.has_new_notification = msgs.getBoolean("has_new_notification");
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getNew_at() {
		return new_at;
	}
	public void setNew_at(int new_at) {
		this.new_at = new_at;
	}
	public int getNew_comment() {
		return new_comment;
	}
	public void setNew_comment(int new_comment) {
		this.new_comment = new_comment;
	}
	public int getNew_follower() {
		return new_follower;
	}
	public void setNew_follower(int new_follower) {
		this.new_follower = new_follower;
	}
	public int getNew_message() {
		return new_message;
	}
	public void setNew_message(int new_message) {
		this.new_message = new_message;
	}
	public boolean isHas_new_notification() {
		return has_new_notification;
	}
	public void setHas_new_notification(boolean has_new_notification) {
		this.has_new_notification = has_new_notification;
	}

}
