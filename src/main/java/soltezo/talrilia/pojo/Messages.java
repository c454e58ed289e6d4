/*
 * Parses a message-list response. The XML body becomes JSON, result.status goes to initBase
 * inherited from BaseObj, and result.data.messages.message becomes Message objects. Missing or
 * null outer keys skip a level. HTTP and JSON errors are printed, leaving messages null.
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

public class Messages extends BaseObj {

	private static final long serialVersionUID = 1432321L;
	private List<Message> messages;

	public Messages(Response res) {
		try {
			String xml = res.asString();
			JSONObject json = XML.toJSONObject(xml);
			if (!json.isNull("result")) {
				JSONObject result = json.getJSONObject("result");
				if (!result.isNull("status")) {
					JSONObject stus = result.getJSONObject("status");
					initBase(stus);
				}
				if (!result.isNull("data")) {
					JSONObject data = result.getJSONObject("data");
					if (!data.isNull("messages")) {
						JSONObject msgs = data.getJSONObject("messages");
						// A lone message arrives as an object, so getJSONArray throws and the
						// catch wraps it in a one-element list. There is no null check on
						// "message", so if it is absent both reads throw and the outer catch
						// leaves messages null.
						try {
							JSONArray list = msgs.getJSONArray("message");
							this.messages = Message.list(list);
						} catch (JSONException e) {
							JSONObject oneObj = msgs.getJSONObject("message");
							Message ms = new Message(oneObj);
							this.messages = new ArrayList<Message>();
							this.messages.add(ms);
						}
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
