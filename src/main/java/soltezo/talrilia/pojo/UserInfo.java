/*
 * Holds a user's profile fields filled from one JSON object, plus a helper that turns a JSON array
 * into a list of them. Each key is read with a strict getter, so a missing or mistyped key stops
 * the filling at that point. The error is wrapped, printed by the constructor and not rethrown.
 * User and Users build their entries through these two entry points.
 */
package soltezo.talrilia.pojo;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseObj{
	private static final long serialVersionUID = 13212L;
	private long user_id;
	private String user_name;
	private String blog_name;
	private int sex;
	private String user_url;
	private String user_logo;
	private String zone;
	private String country;
	private String city;
	private String intro;
	private int realname_verify;
	private long follow_count;
	private long followed_count;
	private long article_count;
	private String active_time;
	public UserInfo(){
		
	}
	/**
	 * Never throws: a bad key is printed, and the object keeps whatever init set before it.
	 */
	public UserInfo(JSONObject json){
		try {
			init(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fields are set in the listed order, so if city is missing, user_id through country are set
	 * and intro onward stay 0 or null. The JSONException is wrapped with the whole JSON text for
	 * context.
	 */
	private void init(JSONObject json) throws HttpException{
		try {
			user_id=json.getLong("user_id");
			user_name=json.getString("user_name");
			blog_name=json.getString("blog_name");
			sex=json.getInt("sex");
			user_url=json.getString("user_url");
			user_logo=json.getString("user_logo");
			zone=json.getString("zone");
			country=json.getString("country");
			city=json.getString("city");
			intro=json.getString("intro");
			realname_verify=json.getInt("realname_verify");
			follow_count=json.getLong("follow_count");
			followed_count=json.getLong("followed_count");
			article_count=json.getLong("article_count");
			active_time=json.getString("active_time");
		} catch (JSONException je) {
			throw new HttpException(json.toString(), je);
		}
	}
	/**
	 * Returns null, not an empty list, when the array has no elements, because the list is created
	 * only inside the loop. An element that is not an object is printed and skipped, so three
	 * entries with one bad one give a list of two.
	 */
	public static List<UserInfo> list(JSONArray list){
		List<UserInfo> users=null;
		int size=list.length();
		for(int i=0;i<size;i++){
			if(users==null){
				// Sized to the array length, which is the most entries it can receive.
				users=new ArrayList<UserInfo>(size);
			}
			try {
				users.add(new UserInfo(list.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return users;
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
	public String getBlog_name() {
		return blog_name;
	}
	public void setBlog_name(String blog_name) {
		this.blog_name = blog_name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getUser_url() {
		return user_url;
	}
	public void setUser_url(String user_url) {
		this.user_url = user_url;
	}
	public String getUser_logo() {
		return user_logo;
	}
	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getRealname_verify() {
		return realname_verify;
	}
	public void setRealname_verify(int realname_verify) {
		this.realname_verify = realname_verify;
	}
	public long getFollow_count() {
		return follow_count;
	}
	public void setFollow_count(long follow_count) {
		this.follow_count = follow_count;
	}
	public long getFollowed_count() {
		return followed_count;
	}
	public void setFollowed_count(long followed_count) {
		this.followed_count = followed_count;
	}
	public long getArticle_count() {
		return article_count;
	}
	public void setArticle_count(long article_count) {
		this.article_count = article_count;
	}
	public String getActive_time() {
		return active_time;
	}
	public void setActive_time(String active_time) {
		this.active_time = active_time;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
