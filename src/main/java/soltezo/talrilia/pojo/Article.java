/*
 * Holds one article record and builds it from org.json data. The static list methods turn a
 * Response or a JSONArray into Article objects, and each object is filled by init. init copies
 * every field from the JSONObject and passes both content and forward_content through replacA and
 * then StringHelper.html2String. As a side effect, replacA fills kayvals, mapping the visible text
 * of selected links to one segment of the link's href. All remaining members are plain getters and
 * setters that store and return fields as given.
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

/**
 * 文章
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 33346711L;

	/**
	 * 编号
	 */
	private long id;
	/**
	 * url
	 */
	private String url;
	/**
	 * 时间
	 */
	private Date time;
	/**
	 * 用户id
	 */
	private String user_id;
	/**
	 * 用户名称
	 */
	private String user_name;
	/**
	 * 博客昵称
	 */
	private String blog_name;
	/**
	 * 用户url
	 */
	private String user_url;
	/**
	 * 用户头像
	 */
	private String user_logo;
	/**
	 * 内容主题
	 */
	private String content;
	/**
	 * 分类主题ID
	 */
	private int class_id;
	/**
	 * 分类主题名称
	 */
	private String class_name;
	/**
	 * 来源
	 */
	private String source;
	/**
	 * 评论数
	 */
	private int replay_count;
	/**
	 * 转发数
	 */
	private int forward_count;
	/**
	 * 收藏数
	 */
	private int collect_count;
	/**
	 * 图片
	 */
	private String photo;
	/**
	 * 缩略图
	 */
	private String photo_thumbnail;
	/**
	 * 引用内容
	 */
	private String quote;
	/**
	 * 引用代码
	 */
	private String quote_code;
	/**
	 * 引用缩略图
	 */
	private String quote_thumbnail;
	/**
	 * 转发用户id
	 */
	private String from_user_id;
	/**
	 * 转发用户名
	 */
	private String from_user_name;
	/**
	 * 转发用户URL
	 */
	private String from_user_url;
	/**
	 * 转发用户的分类ID
	 */
	private int form_class_id;
	/**
	 * 转发用户的分类名称
	 */
	private String from_class_name;
	/**
	 * 转发文章id
	 */
	private long from_article_id;
	/**
	 * 转发文章url
	 */
	private String from_article_url;
	/**
	 * 被转发的用户id
	 */
	private String forward_user_id;
	/**
	 * 被转发的用户名称
	 */
	private String forward_user_name;
	/**
	 * 被转发的用户分类ID
	 */
	private int forward_class_id;
	/**
	 * 被转发的用户分类名称
	 */
	private String forward_class_name;
	/**
	 * 被转发的用户url
	 */
	private String forward_user_url;
	/**
	 * 被转发的用户文章ID
	 */
	private long forward_article_id;
	/**
	 * 被转发的用户文章url
	 */
	private String forward_article_url;
	/**
	 * 被转发的用户文章内容
	 */
	private String forward_content;
	/**
	 * 被转发的用户文章图片
	 */
	private String forward_photo;
	/**
	 * 被转发的用户文章图片缩略图
	 */
	private String forward_photo_thumbnail;
	/**
	 * 被转发的用户文章引用文章
	 */
	private String forward_quote;
	/**
	 * 被转发的用户文章引用文章缩略图
	 */
	private String forward_quote_thumbnail;
	/**
	 * 被转发的用户文章引用代码
	 */
	private String forward_quote_code;
	/**
	 * 被转发的用户评论数
	 */
	private int forward_reply_count;
	/**
	 * 被转发的用户转发数
	 */
	private int forward_forward_count;
	/**
	 * 被转发的用户内容来源
	 */
	private String forward_source;
	/**
	 * kv键值对
	 */
	private Map<String, String> kayvals = new HashMap<String, String>();

	/**
	 * Leaves every field at its default: null strings and dates, zero numbers, and an empty
	 * kayvals map. An object made this way is filled only through the setters.
	 */
	public Article() {

	}

	/**
	 * Any failure in init is printed and swallowed, so the caller always gets an object and cannot
	 * tell that parsing stopped. Fields assigned before the failing key keep their values; the
	 * later ones stay null or zero.
	 */
	public Article(JSONObject json) {
		try {
			init(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the keys in a fixed order. An org.json getter throws JSONException when its key is
	 * absent or cannot be converted, so one missing key stops all later assignments. The exception
	 * is rethrown as HttpException.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			id = json.getLong("id");
			url = json.getString("url");
			// The pattern has a literal T and no time zone, so a value such as
			// "2012-05-01T08:30:00" is expected. Other layouts are left to StringHelper.parseDate
			// to handle.
			time = StringHelper
					.parseDate(json.getString("time"), "yyyy-MM-dd'T'HH:mm:ss");
			user_id = json.getString("user_id");
			user_name = json.getString("user_name");
			blog_name = json.getString("blog_name");
			user_url = json.getString("user_url");
			user_logo = json.getString("user_logo");
			content = json.getString("content");
			class_id = json.getInt("class_id");
			class_name = json.getString("class_name");
			// replacA works on the raw text while its <a> markup is still present. html2String
			// then receives the text with the anchors already reduced to their inner text.
			content = replacA(content);
			content = StringHelper.html2String(content);

			// The stored source is whatever StringHelper.getATitle returns for the raw value, not
			// the raw JSON string.
			source = StringHelper.getATitle(json.getString("source"));

			// The JSON key is "reply_count", while the field it fills is replay_count; the getter
			// and setter keep the field's spelling.
			replay_count = json.getInt("reply_count");
			forward_count = json.getInt("forward_count");
			collect_count = json.getInt("collect_count");
			photo = json.getString("photo");
			photo_thumbnail = json.getString("photo_thumbnail");
			quote = json.getString("quote");
			quote_thumbnail = json.getString("quote_thumbnail");
			quote_code = json.getString("quote_code");

			from_user_id = json.getString("from_user_id");
			from_user_name = json.getString("from_user_name");
			from_user_url = json.getString("from_user_url");
			// Both the key and the field are spelled "form_class_id" here, while the neighbouring
			// keys use "from_". The incoming JSON must use this exact key, or init fails at this
			// point.
			form_class_id = json.getInt("form_class_id");
			from_class_name = json.getString("from_class_name");
			from_article_id = json.getLong("from_article_id");
			from_article_url = json.getString("from_article_url");
			forward_user_id = json.getString("forward_user_id");
			forward_user_name = json.getString("forward_user_name");
			forward_class_id = json.getInt("forward_class_id");
			forward_class_name = json.getString("forward_class_name");
			forward_user_url = json.getString("forward_user_url");
			forward_article_id = json.getLong("forward_article_id");
			forward_article_url = json.getString("forward_article_url");
			forward_content = json.getString("forward_content");			
			// Gets the same two-step processing as content. Links from both texts land in the one
			// shared kayvals map, and a link text already recorded from content keeps its first
			// value.
			forward_content =replacA(forward_content);
			forward_content = StringHelper.html2String(forward_content);

			forward_photo = json.getString("forward_photo");
			forward_photo_thumbnail = json.getString("forward_photo_thumbnail");
			forward_quote = json.getString("forward_quote");
			forward_quote_thumbnail = json.getString("forward_quote_thumbnail");
			forward_quote_code = json.getString("forward_quote_code");
			forward_reply_count = json.getInt("forward_reply_count");
			forward_forward_count = json.getInt("forward_forward_count");
			forward_source = json.getString("forward_source");
		} catch (JSONException je) {
			// The message of the HttpException is the whole JSON record, so a logged failure shows
			// every field that was received.
			throw new HttpException(json.toString(), je);
		}
	}

	/**
	 * 替换链接中的a标签
	 */
	private String replacA(String text) {
		// The pattern is non-greedy, so each <a ...>...</a> pair is matched on its own. Because
		// "." does not match line breaks without DOTALL, an anchor that spans a newline is left
		// untouched. Both patterns are compiled again on every call.
		Pattern p = Pattern.compile("<a.*?>.*?</a>");
		Matcher m = p.matcher(text);

		// m keeps scanning the original input even though text is reassigned below, so each anchor
		// in the input is visited once. text.replace swaps every copy of identical anchor markup
		// at once; a later identical match finds nothing left to replace but still runs the
		// kayvals checks.
		while (m.find()) {
			String url = "";
			String group = m.group();
			Pattern p2 = Pattern.compile("href=\".*?\"");
			Matcher m2 = p2.matcher(group);

			String temp;
			// If an anchor holds several href attributes, the last one wins. If it holds none, url
			// stays "", which fails both branches below, so nothing is stored.
			while (m2.find()) {
				url = m2.group().replaceAll("href=\"|\"", "");
			}
			// Strips only the <a ...> and </a> tags, so any other markup inside the link stays in
			// temp. &nbsp; becomes a plain space, and the result replaces the whole anchor in
			// text.
			temp = group.replaceAll("<a.*?>|</a>", "").replaceAll("&nbsp;", " ");
			text = text.replace(group, temp);

			if (temp.startsWith("@")) {
				String[] urls = url.split("/");
				if (urls.length > 2) {
					String val = urls[urls.length - 2];
					if (!val.equals("") && !this.kayvals.containsKey(temp)) {
						kayvals.put(temp, val);
					}
				}
			} else if (!temp.contains("#") && url.contains("/g/")) {
				String[] urls = url.split("/");
				if (urls.length > 0) {
					String val = urls[urls.length - 1];
					if (!val.equals("") && !this.kayvals.containsKey(temp)) {
						kayvals.put(temp, val);
					}
					kayvals.size();
				}
			}
		}
		return text;
	}

	/**
	 * Returns null when res.asJSONArray throws, after printing the error. Callers must therefore
	 * null-check the result.
	 */
	public static List<Article> list(Response res) {
		List<Article> list = null;
		try {
			JSONArray jsonArray = res.asJSONArray();
			list = list(jsonArray);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null, not an empty list, for an empty array, because the list is created only inside
	 * the loop. An element that is not a JSON object is printed and skipped. An article that fails
	 * partway is still added, since its constructor swallows its own error.
	 */
	public static List<Article> list(JSONArray list) {
		List<Article> articles = null;
		int size = list.length();
		for (int i = 0; i < size; i++) {
			if (articles == null) {
				articles = new ArrayList<Article>(size);
			}
			try {
				articles.add(new Article(list.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return articles;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getReplay_count() {
		return replay_count;
	}

	public void setReplay_count(int replay_count) {
		this.replay_count = replay_count;
	}

	public int getForward_count() {
		return forward_count;
	}

	public void setForward_count(int forward_count) {
		this.forward_count = forward_count;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto_thumbnail() {
		return photo_thumbnail;
	}

	public void setPhoto_thumbnail(String photo_thumbnail) {
		this.photo_thumbnail = photo_thumbnail;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getQuote_thumbnail() {
		return quote_thumbnail;
	}

	public void setQuote_thumbnail(String quote_thumbnail) {
		this.quote_thumbnail = quote_thumbnail;
	}

	public String getQuote_code() {
		return quote_code;
	}

	public void setQuote_code(String quote_code) {
		this.quote_code = quote_code;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}

	public String getFrom_user_url() {
		return from_user_url;
	}

	public void setFrom_user_url(String from_user_url) {
		this.from_user_url = from_user_url;
	}

	public long getFrom_article_id() {
		return from_article_id;
	}

	public void setFrom_article_id(long from_article_id) {
		this.from_article_id = from_article_id;
	}

	public String getFrom_article_url() {
		return from_article_url;
	}

	public void setFrom_article_url(String from_article_url) {
		this.from_article_url = from_article_url;
	}

	public String getForward_user_id() {
		return forward_user_id;
	}

	public void setForward_user_id(String forward_user_id) {
		this.forward_user_id = forward_user_id;
	}

	public String getForward_user_name() {
		return forward_user_name;
	}

	public void setForward_user_name(String forward_user_name) {
		this.forward_user_name = forward_user_name;
	}

	public String getForward_user_url() {
		return forward_user_url;
	}

	public void setForward_user_url(String forward_user_url) {
		this.forward_user_url = forward_user_url;
	}

	public long getForward_article_id() {
		return forward_article_id;
	}

	public void setForward_article_id(long forward_article_id) {
		this.forward_article_id = forward_article_id;
	}

	public String getForward_article_url() {
		return forward_article_url;
	}

	public void setForward_article_url(String forward_article_url) {
		this.forward_article_url = forward_article_url;
	}

	public String getForward_content() {
		return forward_content;
	}

	public void setForward_content(String forward_content) {
		this.forward_content = forward_content;
	}

	public String getForward_photo() {
		return forward_photo;
	}

	public void setForward_photo(String forward_photo) {
		this.forward_photo = forward_photo;
	}

	public String getForward_photo_thumbnail() {
		return forward_photo_thumbnail;
	}

	public void setForward_photo_thumbnail(String forward_photo_thumbnail) {
		this.forward_photo_thumbnail = forward_photo_thumbnail;
	}

	public String getForward_quote() {
		return forward_quote;
	}

	public void setForward_quote(String forward_quote) {
		this.forward_quote = forward_quote;
	}

	public String getForward_quote_thumbnail() {
		return forward_quote_thumbnail;
	}

	public void setForward_quote_thumbnail(String forward_quote_thumbnail) {
		this.forward_quote_thumbnail = forward_quote_thumbnail;
	}

	public String getForward_quote_code() {
		return forward_quote_code;
	}

	public void setForward_quote_code(String forward_quote_code) {
		this.forward_quote_code = forward_quote_code;
	}

	/**
	 * Returns the map held by this article itself, so changes made by the caller show up here, and
	 * setKayvals replaces it outright.
	 */
	public Map<String, String> getKayvals() {
		return kayvals;
	}

	public void setKayvals(Map<String, String> kayvals) {
		this.kayvals = kayvals;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public int getForm_class_id() {
		return form_class_id;
	}

	public void setForm_class_id(int form_class_id) {
		this.form_class_id = form_class_id;
	}

	public String getFrom_class_name() {
		return from_class_name;
	}

	public void setFrom_class_name(String from_class_name) {
		this.from_class_name = from_class_name;
	}

	public int getForward_class_id() {
		return forward_class_id;
	}

	public void setForward_class_id(int forward_class_id) {
		this.forward_class_id = forward_class_id;
	}

	public String getForward_class_name() {
		return forward_class_name;
	}

	public void setForward_class_name(String forward_class_name) {
		this.forward_class_name = forward_class_name;
	}

	public int getForward_reply_count() {
		return forward_reply_count;
	}

	public void setForward_reply_count(int forward_reply_count) {
		this.forward_reply_count = forward_reply_count;
	}

	public int getForward_forward_count() {
		return forward_forward_count;
	}

	public void setForward_forward_count(int forward_forward_count) {
		this.forward_forward_count = forward_forward_count;
	}

	public String getForward_source() {
		return forward_source;
	}

	public void setForward_source(String forward_source) {
		this.forward_source = forward_source;
	}

}
