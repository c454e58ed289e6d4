/*
 * Represents one blacklist entry built from a JSONObject. The static list helpers create many
 * entries from a Response or a JSONArray, and BlackUsers uses the JSONArray helper for its parsed
 * XML.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单
 */
public class BlackUser implements Serializable {

	private static final long serialVersionUID = 22311211L;

	/** 用户id */
	private long user_id;

	/** 用户名 */
	private String user_name;

	/** 拉黑时间 */
	private Date time;

	/** 用户头像 */
	private String user_logo;

	/**
	 * Errors from init are printed and swallowed, so an entry is always created. Keys after the
	 * first failing one leave their fields at null or zero.
	 */
	public BlackUser(JSONObject json) {
		try {
			init(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws HttpException {
		try {
			user_id = json.getLong("user_id");
			user_name = json.getString("user_name");
			user_logo = json.getString("user_logo");
			// Expects a space between date and time, as in "2012-05-01 08:30:00", unlike the
			// T-separated form used by Article. Because time is read last, a bad date leaves the
			// other three fields already set.
			time = StringHelper.parseDate(json.getString("time"), "yyyy-MM-dd HH:mm:ss");
		} catch (JSONException je) {
			throw new HttpException(json.toString(), je);
		}
	}

	/**
	 * Returns null, after printing the error, when the response body cannot be read as a JSON
	 * array.
	 */
	public static List<BlackUser> list(Response res) {
		List<BlackUser> list = null;
		try {
			JSONArray jsonArray = res.asJSONArray();
			list = list(jsonArray);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null for an empty array, because the list is created lazily. Elements that are not
	 * JSON objects are printed and skipped, so the result can be shorter than the input.
	 */
	public static List<BlackUser> list(JSONArray list) {
		List<BlackUser> stocks = null;
		int size = list.length();
		for (int i = 0; i < size; i++) {
			if (stocks == null) {
				stocks = new ArrayList<BlackUser>(size);
			}
			try {
				stocks.add(new BlackUser(list.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stocks;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}

}
