/*
 * Maps one recommendation JSON object to fields, and turns a JSON array into a list of them. Each
 * constructor call runs init, which reads every key with strict getters; the first missing or
 * mistyped key stops the filling and the error is printed, so an instance may be partly populated.
 * The static list methods wrap construction for a whole array, and the Response variant first
 * reads the body as a JSON array.
 */
package soltezo.talrilia.pojo;

import android.util.Log;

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

public class Recommend implements Serializable{
	
	private static final long serialVersionUID = 123312990L;
	private long recommend_userid;					//推荐者ID
	private String recommend_username;			//推荐者昵称
	private String recommend_reason;				//推荐理由
	private Date recommend_time;						//推荐时间
	
	private long follow_num;												//人气
	private String zone;														//所属区域
	private int sex;																	//性别
	private int is_follow;														//是否关注
	private String user_logo;												//用户logo
	
	
	public Recommend(JSONObject josn){
		try {
			this.init(josn);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys are read in order, so a failure on zone, for example, leaves zone, sex, is_follow and
	 * recommend_time unset while the earlier fields keep their values. The logo comes from the key
	 * recommend_userlogo.
	 */
	private void init(JSONObject josn) throws HttpException{
		try{
			recommend_userid = josn.getLong("recommend_userid");
			recommend_username = josn.getString("recommend_username");
			recommend_reason = josn.getString("recommend_reason");
			user_logo = josn.getString("recommend_userlogo");
			follow_num = josn.getLong("follow_num");
			zone = josn.getString("zone");
			sex = josn.getInt("sex");
			is_follow = josn.getInt("is_follow");
			Log.e("is_follow",is_follow + "--------");
			// The time string is parsed with the pattern yyyy-MM-dd HH:mm:ss, with a space between
			// date and time.
			recommend_time = StringHelper.parseDate(josn.getString("recommend_time"),"yyyy-MM-dd HH:mm:ss");
		}catch (JSONException je) {
			throw new HttpException(josn.toString(), je);
		}
		
	}
	
	/**
	 * Returns null when the body cannot be read as a JSON array; the error is only printed.
	 */
	public static List<Recommend> list(Response res){
		List<Recommend> messages = null;		
		try {
			JSONArray json = res.asJSONArray();
			messages = Recommend.list(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return messages;
	}
	/**
	 * Returns null for a null or empty array, and otherwise a list sized to the array. An element
	 * that is not a JSON object is skipped with a printed trace, so the list can be shorter than
	 * the array.
	 */
	public static List<Recommend> list(JSONArray jsons){
		List<Recommend> messages = null;
		if (jsons != null) {
			int size = jsons.length();
			for (int i = 0; i < size; i++) {
				if (messages == null) {
					messages = new ArrayList<Recommend>(size);
				}
				try {
					messages.add(new Recommend(jsons.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return messages;
	}

	public long getRecommend_userid() {
		return recommend_userid;
	}

	public void setRecommend_userid(long recommendUserid) {
		recommend_userid = recommendUserid;
	}

	public String getRecommend_username() {
		return recommend_username;
	}

	public void setRecommend_username(String recommendUsername) {
		recommend_username = recommendUsername;
	}

	public String getRecommend_reason() {
		return recommend_reason;
	}

	public void setRecommend_reason(String recommendReason) {
		recommend_reason = recommendReason;
	}

	public Date getRecommend_time() {
		return recommend_time;
	}

	public void setRecommend_time(Date recommendTime) {
		recommend_time = recommendTime;
	}

	public long getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(long followNum) {
		follow_num = followNum;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int isFollow) {
		is_follow = isFollow;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String userLogo) {
		user_logo = userLogo;
	}
	
}
