/*
 * Turns one comment record, already converted from XML to JSON, into a Serializable object that
 * can also be reduced to an Article. The constructor calls init, which copies each field and
 * strips anchor tags from the comment and article text through replacA, filling kayvals as it
 * goes. It then reads the replies, which may arrive as an array or as a single object. The static
 * list method builds one Comment per array element. Parse errors are printed rather than thrown,
 * so a caller can receive a partly filled object.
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

public class Comment implements Serializable {
	private static final long serialVersionUID = 333232321L;

	private long id;
	private long user_id;
	private String user_name;
	private String blog_name;
	private String user_url;
	private String user_logo;
	private String content;
	private long article_id;
	private String article_url;
	private long article_user_id;
	private String article_content;
	private List<Replies> replies;
	private Date time;
	// 定义key值和@人名或话题区别
	private Map<String, String> kayvals = new HashMap<String, String>();

	/**
	 * Any HttpException from init is printed and swallowed. Fields read before the failing key
	 * keep their values, and the rest stay at their defaults.
	 */
	public Comment(JSONObject cts) {
		try {
			init(cts);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析单条评论的 JSON 数据
	 * @param cts
	 * @throws HttpException
	 */
	private void init(JSONObject cts) throws HttpException {
		try {
			// Each getLong or getString below throws JSONException when its key is missing; the
			// catch at the end rewraps that as an HttpException carrying the whole record.
			this.id = cts.getLong("id");
			this.user_id = cts.getLong("user_id");
			this.user_name = cts.getString("user_name");
			this.blog_name = cts.getString("blog_name");
			this.user_url = cts.getString("user_url");
			this.user_logo = cts.getString("user_logo");
			this.content = cts.getString("content");
			// replacA works on the text as received, while the anchor tags are still in it, and
			// html2String is applied only afterwards.
			this.content = replacA(this.content);
			this.content = StringHelper.html2String(this.content);
			this.article_id = cts.getLong("article_id");
			this.article_url = cts.getString("article_url");
			this.article_user_id = cts.getLong("article_user_id");
			this.article_content = cts.getString("article_content");
			// The article text gets the same treatment, but any kayvals entry already added from
			// the comment text keeps precedence.
			this.article_content = replacA(this.article_content);
			this.article_content = StringHelper
					.html2String(this.article_content);
			JSONObject rp = cts.optJSONObject("replies");
			if (rp != null) {
				try {
					// A single reply element arrives as an object, not an array, so getJSONArray
					// throws and the catch wraps that one object in a one-element list. replies
					// stays null when the key is absent.
					JSONArray rpls = rp.getJSONArray("reply");
					if (rpls != null) {
						this.replies = Replies.list(rpls);
					}
				} catch (JSONException e) {
					JSONObject rpl = rp.optJSONObject("reply");
					if (rpl != null) {
						this.replies = new ArrayList<Replies>();
						this.replies.add(new Replies(rpl));
					}
				}
			}
			this.time = StringHelper.parseDate(cts.getString("time"),
					"yyyy-MM-dd'T'HH:mm:ss");
		} catch (JSONException je) {
			throw new HttpException(cts.toString(), je);
		}

	}

	// 根据 记录转换文章
	public Article toArticle(){
		// Only the article id, the author id (as a decimal string) and the cleaned article text
		// are copied; every other Article field is left unset here.
		Article ar = new Article();
		ar.setId(this.article_id);
		ar.setUser_id(String.valueOf(this.article_user_id));
		ar.setContent(this.article_content);
		return ar;
	}
	
	// 去掉链接标签，并记录@人名或话题对应的值
	private String replacA(String text) {
		// Each whole anchor match is replaced in text by its inner text, with &nbsp; turned into
		// spaces. The matcher keeps scanning the original string, so reassigning text does not
		// disturb it, and replace swaps every copy of an identical anchor at once.
		Pattern patternA = Pattern.compile("<a.*?>.*?</a>");
		Matcher title = patternA.matcher(text);
		while (title.find()) {
			String url = "";
			String group = title.group();
			Pattern hpattern = Pattern.compile("href=\".*?\"");
			Matcher href = hpattern.matcher(group);
			// If an anchor has several href attributes, the last one wins. With none, url stays
			// empty and nothing is recorded.
			while (href.find()) {
				url = href.group().replaceAll("href=\"|\"", "");
			}
			String temp = group.replaceAll("<a.*?>|</a>", "").replaceAll(
					"&nbsp;", " ");
			text = text.replace(group, temp);
			// Example: href "/u/123/x" with text "@Tom" splits into "", "u", "123", "x", so "@Tom"
			// maps to "123", the second-to-last segment. split drops trailing empty segments, so a
			// trailing slash shifts which segment is taken.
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
				}
			}
		}
		return text;
	}

	/**
	 * Returns null, not an empty list, for an empty array. An element that getJSONObject rejects
	 * is printed and skipped, while a Comment whose init failed is still added.
	 */
	public static List<Comment> list(JSONArray list) {
		List<Comment> comments = null;
		int size = list.length();

		for (int i = 0; i < size; i++) {
			if (comments == null) {
				comments = new ArrayList<Comment>(
						size);
			}
			JSONObject na;
			try {
				na = list.getJSONObject(i);
				comments.add(new Comment(na));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comments;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getArticle_id() {
		return article_id;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

	public String getArticle_url() {
		return article_url;
	}

	public void setArticle_url(String article_url) {
		this.article_url = article_url;
	}

	public long getArticle_user_id() {
		return article_user_id;
	}

	public void setArticle_user_id(long article_user_id) {
		this.article_user_id = article_user_id;
	}

	public String getArticle_content() {
		return article_content;
	}

	public void setArticle_content(String article_content) {
		this.article_content = article_content;
	}

	public List<Replies> getReplies() {
		return replies;
	}

	public void setReplies(List<Replies> replies) {
		this.replies = replies;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Map<String, String> getKayvals() {
		return kayvals;
	}

	public void setKayvals(Map<String, String> kayvals) {
		this.kayvals = kayvals;
	}

}
