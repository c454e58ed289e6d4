/*
 * Models one private message parsed from a JSON record, plus static helpers that build lists from
 * a response or an array. init reads the fields and rewrites [URL=...]text[/URL] markup to its
 * text through replacA, recording link values in kayvals. It then runs html2String on the content
 * and parses sent_time. Parse failures are printed, not thrown.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {
	private static final long serialVersionUID = 12211221L;
	private long id;
	private long relation_id;
	private String relation_name;
	private String message_content;
	private Date sent_time;
	private String relation_logo;
	// 定义key值和@人名或话题区别
	private Map<String, String> kayvals = new HashMap<String, String>();

	/**
	 * Leaves every field at its default, for callers that fill the object through the setters.
	 */
	public Message() {

	}

	public Message(JSONObject jObject) {
		try {
			init(jObject);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject jObject) throws HttpException {
		try {
			this.id = jObject.getLong("id");
			this.relation_id = jObject.getLong("relation_id");
			this.relation_name = jObject.getString("relation_name");
			// replacA runs on the raw content while the [URL] markup is still present, before
			// html2String.
			this.message_content = replacA(jObject.getString("message_content"));
			this.message_content = StringHelper
					.html2String(this.message_content);
			this.relation_logo = jObject.getString("relation_logo");
			this.sent_time = StringHelper.parseDate(
					jObject.getString("sent_time"), "yyyy-MM-dd'T'HH:mm:ss");
		} catch (JSONException je) {
			throw new HttpException(jObject.toString(), je);
		}
	}

	/**
	 * Expects the whole response body to be a JSON array. On HttpException it prints the error and
	 * returns null.
	 */
	public static List<Message> list(Response res) {
		List<Message> list = null;
		try {
			JSONArray array = res.asJSONArray();
			list = list(array);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A null array and an empty array both give null. An element getJSONObject rejects is skipped,
	 * while a Message whose init failed is still added.
	 */
	public static List<Message> list(JSONArray list) {
		List<Message> messages = null;
		if (list != null) {
			int size = list.length();

			for (int i = 0; i < size; i++) {
				if (messages == null) {
					messages = new ArrayList<Message>(
							size);
				}
				JSONObject na;
				try {
					na = list.getJSONObject(i);
					messages.add(new Message(na));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return messages;
	}

	private String replacA(String text) {
		// The brackets are escaped so the pattern matches literal [URL=...]...[/URL], and the lazy
		// quantifiers keep each match to one tag pair.
		Pattern patternA = Pattern.compile("\\[URL=.*?\\].*?\\[/URL\\]");
		Matcher title = patternA.matcher(text);
		while (title.find()) {
			String url = "";
			String group = title.group();
			Pattern hpattern = Pattern.compile("=.*?\\]");
			Matcher href = hpattern.matcher(group);
			while (href.find()) {
				// The match runs from the first "=" to the next "]", and substring drops those two
				// characters. For example "[URL=/u/42/x]@Ann[/URL]" gives url "/u/42/x" and temp
				// "@Ann", and kayvals maps "@Ann" to "42".
				url = href.group().substring(1, href.group().length() - 1);
			}
			String temp = group.replaceAll("\\[URL.*?]|\\[/URL\\]", "")
					.replaceAll("&nbsp;", " ");
			text = text.replace(group, temp);
			if (temp.startsWith("@")) {
				String[] urls = url.split("/");
				if (urls.length > 2) {
					String val = urls[urls.length - 2];
					if (!val.equals("") && !this.kayvals.containsKey(temp)) {
						this.kayvals.put(temp, val);
					}
				}
			} else if (!temp.contains("#")) {
				if (url.contains("/g/")) {
					String[] urls = url.split("/");
					if (urls.length > 0) {
						String val = urls[urls.length - 1];
						if (!val.equals("")
								&& !this.kayvals.containsKey(temp)) {
							this.kayvals.put(temp, val);
						}
						int q = this.kayvals.size();
						q++;
					}
				} else {
					if (!url.equals("") && !this.kayvals.containsKey(temp)) {
						this.kayvals.put(temp, url);
					}
				}
			}
		}
		return text;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(long relation_id) {
		this.relation_id = relation_id;
	}

	public String getRelation_name() {
		return relation_name;
	}

	public void setRelation_name(String relation_name) {
		this.relation_name = relation_name;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public Date getSent_time() {
		return sent_time;
	}

	public void setSent_time(Date sent_time) {
		this.sent_time = sent_time;
	}

	public String getRelation_logo() {
		return relation_logo;
	}

	public void setRelation_logo(String relation_logo) {
		this.relation_logo = relation_logo;
	}

	public Map<String, String> getKayvals() {
		return kayvals;
	}

	public void setKayvals(Map<String, String> kayvals) {
		this.kayvals = kayvals;
	}

}
