/*
 * Models one reply: init copies id, time and the user fields from a JSON object, then replacA
 * strips anchor tags from the content and fills kayvals with ids taken from @user and topic links.
 * kayvals is created at its declaration, before the constructor body runs, so init can write to
 * it. A failing key is printed and leaves the later fields unset.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评
 */
public class Replies implements Serializable{ 
	private static final long serialVersionUID = 2231121L;
	private long  id;
	private String content;			//点评内容	
	private Date time;					//发布点评时间
	private String user_name;		//用户昵称
	private String blog_name;		//博客名称
	private String user_id;				//用户ID
	private String user_url;				//用户文章列表url
	private String user_logo;		//用户logo的url
	private Map<String,String> kayvals = new HashMap<String,String>(); 		//点评或转发中可以看到的@和#话题
	
	public Replies(JSONObject josn){
		try {
			this.init(josn);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	private void init(JSONObject josn) throws HttpException{
		try{
			id = josn.getLong("id");
			// The pattern has a literal T between date and time, unlike the space that Recommend
			// expects.
			time = StringHelper.parseDate(josn.getString("time"),"yyyy-MM-dd'T'HH:mm:ss");
			user_id = josn.getString("user_id");
			user_name = josn.getString("user_name");
			blog_name = josn.getString("blog_name");
			user_url = josn.getString("user_url");
		    user_logo = josn.getString("user_logo");
			content = josn.getString("content");
			// This runs last, so kayvals stays empty if any earlier key fails.
			content = replacA(content);
		}catch (JSONException je) {
			throw new HttpException(josn.toString(), je);
		}
		
	}
	
	/**
	 * jsons must be non-null, because its length is read without a check. An empty array returns
	 * null, and an element that is not an object is skipped.
	 */
	public static List<Replies> list(JSONArray jsons){
		List<Replies> articles = null;
	
			int size = jsons.length();
			for (int i = 0; i < size; i++) {
				if (articles == null) {
					articles = new ArrayList<Replies>(size);
				}
				try {
					articles.add(new Replies(jsons.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return articles;
	}
	
	/**
	 * Replaces each link with its inner text (with &nbsp; turned into a space) and records user
	 * and topic ids in kayvals.
	 */
	private String replacA(String str){				//去除<a </a>标签并获取@用户名和#话题
		// Non-greedy matching stops each anchor at its nearest closing tag. The dot does not cross
		// line breaks, so an anchor split over several lines is left as it is.
		Matcher mt = Pattern.compile("<a.*?>.*?</a>").matcher(str);  
		 while(mt.find())
		  {
			  String url ="";
			  String group = mt.group();				//获得取得的匹配
			  Matcher mt1 = Pattern.compile("href=\".*?\"").matcher(group);
			  // If a tag has several href attributes, the last one wins; if it has none, url stays
			  // empty and no id is stored.
			  while(mt1.find())
			  {
				  url  = mt1.group().replaceAll("href=\"|\"", "");			  				 		    
			  }
			  String temp = group.replaceAll("<a.*?>|</a>", "").replaceAll("&nbsp;", " ");
			  str = str.replace(group, temp);
			  if(temp.startsWith("@"))						//获得@的用户ID
			  {
				  // For href /u/123/home with text @bob, the parts are an empty string, u, 123 and
				  // home, so 123 is stored under @bob. The first value stored for a key is kept.
				  String[] urls = url.split("/");
				  if(urls.length > 2){
					  String val = urls[urls.length - 2];
					  if(!val.equals("") && !kayvals.containsKey(temp)){
						  kayvals.put(temp, val);					//保存URL名和取得的用户id
					  }
				  }
			  }
			  else if(!temp.contains("#") && url.contains("/g/")){		//获得话题ID
				  // For href /g/45, the parts are an empty string, g and 45, so 45 is stored under
				  // the link text.
				  String[] urls = url.split("/");
				  if(urls.length > 0){
					  String val = urls[urls.length - 1];
					  if(!val.equals("") && !kayvals.containsKey(temp)){
						  kayvals.put(temp, val);
					  }
					  kayvals.size();
			  }
			  }
		  }
		return str;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String userName) {
		user_name = userName;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getBlog_name() {
		return blog_name;
	}

	public void setBlog_name(String blogName) {
		blog_name = blogName;
	}

	public String getUser_url() {
		return user_url;
	}

	public void setUser_url(String userUrl) {
		user_url = userUrl;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		user_id = userId;
	}
	
	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String userLogo) {
		user_logo = userLogo;
	}

	public Map<String, String> getKayvals() {
		return kayvals;
	}

	public void setKayvals(Map<String, String> kayvals) {
		this.kayvals = kayvals;
	}
	
	
	
}
