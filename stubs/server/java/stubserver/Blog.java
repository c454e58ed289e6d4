// Stand-in server for tests: the micro-blog API api.t.talrilia.com (and the avatar upload of post.photo.talrilia.com),
// doing the work on state kept in memory. Replies use the XML envelope and item schemas the app's parsers read.
package stubserver;

import static stubserver.Xml.el;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import stubserver.Accounts.Account;

class Blog {

	static final String HOST = "api.t.talrilia.com";
	static final String IMG = "http://" + HOST + "/img/";
	/** @name mentions and $code or $code(name) stock mentions in a post; links adds $name. */
	static final Pattern LINKS = Pattern.compile("@([\\p{L}\\p{N}_\\-]+)|\\$(\\d{6})(\\([^)]*\\))?");

	static class Profile {
		long id;
		String blogName, zone = "", country = "", city = "", intro = "", logo = "";
		int sex;
		long active = System.currentTimeMillis();
		/** followed user id → event number */
		Map<Long, Long> follows = new LinkedHashMap<Long, Long>();
		/** blocked user id → time */
		Map<Long, Long> blacks = new LinkedHashMap<Long, Long>();
		List<String> topics = new ArrayList<String>();
		List<Long> collects = new ArrayList<Long>();
		long seenAt, seenComment, seenFollower, seenMessage;
	}

	static class Post {
		long id, user, root, via, seq, time;
		String text, photo = "", thumb = "";
		boolean deleted;
	}

	static class Comment {
		long id, post, user, seq, time;
		String text;
		boolean deleted;
		List<Comment> replies = new ArrayList<Comment>();
	}

	static class Msg {
		long id, from, to, seq, time;
		String text;
		boolean fromDeleted, toDeleted;
	}

	static class Rec {
		long from, to, time;
		String reason;
	}

	private final Accounts accounts;
	private final StockServices stocks;
	private final Map<Long, Profile> profiles = new LinkedHashMap<Long, Profile>();
	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	private final Map<Long, Msg> msgs = new LinkedHashMap<Long, Msg>();
	private final List<Rec> recs = new ArrayList<Rec>();
	private final Map<Long, byte[]> images = new LinkedHashMap<Long, byte[]>();
	private long clock = 1, nextPost = 1, nextComment = 1, nextMsg = 1, nextImage = 1;
	private String arg;
	/** The shares a post may mention as $name (name → code), and LINKS with those $name mentions (group 4). */
	private final Map<String, String> shares = new LinkedHashMap<String, String>();
	private final Pattern links;

	/** Fresh state with the follows and posts of blog.txt (follow/post, user name, text; tab-separated). */
	Blog(Accounts accounts, StockServices stocks) {
		this.accounts = accounts;
		this.stocks = stocks;
		for (StockServices.Stock s : stocks.stocks.values())
			if (s.code.matches("\\d{6}"))
				shares.put(s.name, s.code);
		List<String> names = new ArrayList<String>(shares.keySet());
		names.sort(Comparator.comparing(String::length).reversed());
		names.replaceAll(Pattern::quote);
		links = Pattern.compile(LINKS.pattern() + "|\\$(" + String.join("|", names) + ")");
		for (String line : Http.data("/blog.txt")) {
			String[] f = line.split("\t");
			Profile p = profile(accounts.byName(f[1]).id);
			if (f[0].equals("follow"))
				p.follows.put(accounts.byName(f[2]).id, clock++);
			else
				newPost(p.id, f[2], 0, 0);
		}
	}

	boolean handle(HttpExchange ex, String host, String path) throws IOException {
		if (!host.equals(HOST) && !host.equals("post.photo.talrilia.com"))
			return false;
		String reply;
		synchronized (this) {
			if (path.startsWith("/img/")) {
				String[] s = path.split("/");
				byte[] img = s.length == 5 ? images.get(num(s[2])) : null;
				if (img == null)
					return false;
				Http.send(ex, 200, type(img), img);
				return true;
			}
			Map<String, String> q = Http.query(ex);
			byte[] image = null;
			if (ex.getRequestMethod().equals("POST")) {
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				byte[] body = Http.body(ex);
				if (host.equals("post.photo.talrilia.com"))
					image = body;
				else if (ct.startsWith("multipart/"))
					for (Http.Part p : Http.multipart(body, ct))
						if (p.filename != null)
							image = p.data.length > 0 ? p.data : null;
						else
							q.put(p.name, new String(p.data, StandardCharsets.UTF_8));
				else
					q.putAll(Http.parse(new String(body, StandardCharsets.ISO_8859_1), "UTF-8"));
			}
			if (host.equals("post.photo.talrilia.com")) {
				if (!path.equalsIgnoreCase("/upload/logoCutStream_Mobile.aspx"))
					return false;
				reply = logo(accounts.byToken(q.get("token")), image);
			} else {
				reply = api(ex, path.substring(1).replaceFirst("\\.(xml|json)$", ""), q, image);
				if (reply == null)
					return false;
			}
		}
		Http.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + reply);
		return true;
	}

	/** The caller: Basic credentials or the userToken cookie. */
	private Account caller(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int i = s.indexOf(':');
			Account a = i < 0 ? null : accounts.login(s.substring(0, i), s.substring(i + 1));
			if (a != null)
				return a;
		}
		return accounts.byToken(Http.cookie(ex, "userToken"));
	}

	private boolean is(String path, String pattern) {
		String[] a = path.split("/"), b = pattern.split("/");
		if (a.length != b.length)
			return false;
		String got = null;
		for (int i = 0; i < a.length; i++)
			if (b[i].equals("*"))
				got = a[i];
			else if (!b[i].equals(a[i]))
				return false;
		arg = got;
		return true;
	}

	private String api(HttpExchange ex, String k, Map<String, String> q, byte[] image) {
		Account a = caller(ex);
		Profile me = a == null ? null : profile(a.id);
		if (me != null)
			me.active = System.currentTimeMillis();
		// calls open to everyone
		if (is(k, "user/show/*"))
			return profile(num(arg)) == null ? fail("WARNING_CAN_NOT_FIND_USER") : ok("<user>" + user(profile(num(arg))) + "</user>");
		if (is(k, "user/follows/*") || is(k, "user/followers/*")) {
			Profile p = profile(num(arg));
			if (p == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			List<Long> ids = new ArrayList<Long>();
			if (k.startsWith("user/follows/"))
				ids.addAll(p.follows.keySet());
			else {
				for (Profile o : profiles())
					if (o.follows.containsKey(p.id))
						ids.add(o.id);
				ids.sort(Comparator.comparing((Long o) -> profile(o).follows.get(p.id)));
			}
			java.util.Collections.reverse(ids);
			List<String> items = new ArrayList<String>();
			for (long id : ids)
				items.add(user(profile(id)));
			return list("users", "user", items, q);
		}
		if (is(k, "follow/show")) {
			Profile s = profile(num(q.get("sourceid"))), t = profile(num(q.get("targetid")));
			if (s == null || t == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			return ok("<ralation>" + side("source", s, t) + side("target", t, s) + "</ralation>");
		}
		if (is(k, "search/user")) {
			String s = q.getOrDefault("q", "").toLowerCase();
			List<String> items = new ArrayList<String>();
			for (Profile p : profiles())
				if (!s.isEmpty() && (name(p.id).toLowerCase().contains(s) || p.blogName.toLowerCase().contains(s)))
					items.add(user(p));
			return list("users", "user", items, q);
		}
		if (is(k, "user/*/timeline")) {
			long id = num(arg);
			return profile(id) == null ? fail("WARNING_CAN_NOT_FIND_USER") : articles(p -> p.user == id, null, q);
		}
		if (is(k, "public/timeline"))
			return articles(p -> true, null, q);
		if (is(k, "stock/jiepan") || is(k, "stock/all"))
			return articles(p -> p.text.matches("(?s).*\\$\\S.*"), null, q);
		if (is(k, "stock/name")) {
			String s = q.getOrDefault("stockname", "");
			return articles(p -> !s.isEmpty() && p.text.contains(s), null, q);
		}
		if (is(k, "search/topic")) {
			String s = q.getOrDefault("q", "").replace("#", "").toLowerCase();
			return articles(p -> !s.isEmpty() && p.text.toLowerCase().contains(s), null, q);
		}
		if (is(k, "allhot/forward") || is(k, "stockhot/forward"))
			return articles(p -> k.startsWith("all") || p.text.matches("(?s).*\\$\\S.*"), Comparator.comparing(this::forwards), q);
		if (is(k, "allhot/comments") || is(k, "stockhot/comments"))
			return articles(p -> k.startsWith("all") || p.text.matches("(?s).*\\$\\S.*"), Comparator.comparing(this::replies), q);
		if (is(k, "article/show/*")) {
			Post p = post(num(arg));
			return p == null ? fail("WARNING_CAN_NOT_FIND_ARTICLE_ID") : ok("<article>" + article(p) + "</article>");
		}
		if (is(k, "article/comments/*")) {
			Post p = post(num(arg));
			if (p == null)
				return fail("WARNING_CAN_NOT_FIND_ARTICLE_ID");
			return comments(c -> c.post == p.id, q);
		}
		if (is(k, "recommend/count/*")) {
			long id = num(arg);
			if (profile(id) == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			int to = 0, from = 0;
			for (Rec r : recs) {
				to += r.to == id ? 1 : 0;
				from += r.from == id ? 1 : 0;
			}
			// recommend_count: the users id recommends (the profile's 特别推荐); recommend_me_count: who recommend id (被特别推荐)
			return ok("<recommendcounts><recommendstatistics><userid>" + id + "</userid><recommend_count>" + from
					+ "</recommend_count><recommend_me_count>" + to + "</recommend_me_count></recommendstatistics></recommendcounts>");
		}
		if (is(k, "stock/*") && arg.matches("\\d+")) {
			String code = arg;
			return articles(p -> p.text.contains(code) || mentionsStock(p.text, code), null, q);
		}
		if (me == null)
			return k.equals("topic/isfollowed") ? "<result><isfollowed>0</isfollowed></result>" : fail("WARNING_USER_NOT_LOGIN");
		// calls of a signed-in user
		if (is(k, "user/show"))
			return ok("<user>" + user(me) + "</user>");
		if (is(k, "follow/create/*") || is(k, "follow/destroy/*")) {
			Profile t = profile(num(arg));
			if (t == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			if (k.startsWith("follow/destroy/"))
				return me.follows.remove(t.id) == null ? fail("WARNING_USER_IS_NOT_FOLLOWED") : ok(null);
			if (t == me)
				return fail("WARNING_NOT_ALLLOW_FOLLOW_SELF");
			if (t.blacks.containsKey(me.id))
				return fail("WARNING_USER_BLACK_SET");
			if (me.follows.containsKey(t.id))
				return fail("WARNING_USER_FOLLOW_DUPLATION");
			me.follows.put(t.id, clock++);
			return ok(null);
		}
		if (is(k, "user/timeline"))
			return articles(p -> p.user == me.id || me.follows.containsKey(p.user), null, q);
		if (is(k, "user/at")) {
			me.seenAt = clock++;
			return articles(p -> mentions(p.text).contains(me.id), null, q);
		}
		if (is(k, "collect")) {
			List<String> items = new ArrayList<String>();
			for (long id : me.collects)
				if (post(id) != null)
					items.add(article(post(id)));
			return list("articles", "article", items, q);
		}
		if (is(k, "collect/add/*") || is(k, "collect/delete/*")) {
			Post p = post(num(arg));
			if (p == null)
				return fail("WARNING_CAN_NOT_FIND_ARTICLE_ID");
			if (k.startsWith("collect/add/") && me.collects.contains(p.id))
				return fail("WARNING_OPERATION_FAILD");
			me.collects.remove(p.id);
			if (k.startsWith("collect/add/"))
				me.collects.add(0, p.id);
			return ok(null);
		}
		if (is(k, "article/new")) {
			String text = q.getOrDefault("content", "").trim();
			if (text.isEmpty())
				return fail("WARNING_ARTICLE_CAN_NOT_EMPTY");
			if (image != null && type(image) == null)
				return fail("WARNING_UPLOAD_FILE_FORMAT_NOT_AVALIABLE");
			Post p = newPost(me.id, text, 0, 0);
			if (image != null) {
				long n = store(image);
				p.photo = IMG + n + "/photo/" + n + ext(image);
				p.thumb = IMG + n + "/thumb/" + n + ext(image);
			}
			return ok("<article>" + article(p) + "</article>");
		}
		if (is(k, "article/forward/*")) {
			Post t = post(num(arg));
			if (t == null)
				return fail("WARNING_CAN_NOT_FIND_ARTICLE_ID");
			return ok("<article>" + article(forward(me.id, q.getOrDefault("content", "").trim(), t)) + "</article>");
		}
		if (is(k, "article/delete/*")) {
			Post p = post(num(arg));
			if (p == null)
				return fail("WARNING_CAN_NOT_FIND_ARTICLE_ID");
			if (p.user != me.id)
				return fail("WARNING_ARTICLE_CAN_NOT_BE_DELETEED");
			p.deleted = true;
			return ok(null);
		}
		if (is(k, "article/reply/*") || is(k, "article/replycomment")) {
			String text = q.getOrDefault("content", "").trim();
			boolean reply = k.equals("article/replycomment");
			Post p = post(num(reply ? q.get("articleid") : arg));
			Comment c = reply ? comments.get(num(q.get("commentid"))) : null;
			if (p == null)
				return fail("WARNING_CAN_NOT_FIND_ARTICLE_ID");
			if (reply && (c == null || c.deleted || c.post != p.id))
				return fail("WARNING_COMMENT_IS_ALREADY_DELETED");
			if (text.isEmpty())
				return fail("WARNING_ARTICLE_CAN_NOT_EMPTY");
			if (profile(p.user).blacks.containsKey(me.id) || reply && profile(c.user).blacks.containsKey(me.id))
				return fail("WARNING_USER_BLACK_SET");
			Comment n = new Comment();
			n.id = nextComment++;
			n.post = p.id;
			n.user = me.id;
			n.text = text;
			n.seq = clock++;
			n.time = System.currentTimeMillis();
			if (reply)
				c.replies.add(n);
			else {
				comments.put(n.id, n);
				c = n;
				if ("1".equals(q.get("forward")))
					forward(me.id, text, p);
			}
			return ok("<comment>" + comment(c) + "</comment>");
		}
		if (is(k, "article/deletecomment/*")) {
			Comment c = comments.get(num(arg));
			for (Comment o : comments.values())
				for (Comment r : o.replies)
					c = r.id == num(arg) ? r : c;
			if (c == null || c.deleted)
				return fail("WARNING_COMMENT_IS_ALREADY_DELETED");
			if (c.user != me.id && posts.get(c.post).user != me.id)
				return fail("WARNING_OPERATION_OUT_OF_AUTHORITY");
			c.deleted = true;
			return ok(null);
		}
		if (is(k, "user/comments")) {
			me.seenComment = clock++;
			return comments(c -> c.user == me.id || posts.get(c.post).user == me.id, q);
		}
		if (is(k, "message/received") || is(k, "message/sent")) {
			boolean in = k.endsWith("received");
			if (in)
				me.seenMessage = clock++;
			List<String> items = new ArrayList<String>();
			for (Msg m : reversed(msgs.values()))
				if (in ? m.to == me.id && !m.toDeleted : m.from == me.id && !m.fromDeleted) {
					Profile r = profile(in ? m.from : m.to);
					items.add(el("id", m.id) + el("relation_id", r.id) + el("relation_name", name(r.id)) + el("message_content", m.text)
							+ el("relation_logo", r.logo) + el("sent_time", date(m.time, true)));
				}
			return list("messages", "message", items, q);
		}
		if (is(k, "message/new")) {
			Account to = named(q.getOrDefault("relationname", ""));
			String text = q.getOrDefault("content", "").trim();
			if (to == null)
				return fail("WAENING_USER_NOEXIST");
			if (text.isEmpty())
				return fail("WARNING_ARTICLE_CAN_NOT_EMPTY");
			if (profile(to.id).blacks.containsKey(me.id))
				return fail("WARNING_USER_BLACK_SET");
			Msg m = new Msg();
			m.id = nextMsg++;
			m.from = me.id;
			m.to = to.id;
			m.text = text;
			m.seq = clock++;
			m.time = System.currentTimeMillis();
			msgs.put(m.id, m);
			return ok(null);
		}
		if (is(k, "message/delete/*")) {
			Msg m = msgs.get(num(arg));
			if (m == null || !(m.to == me.id && !m.toDeleted || m.from == me.id && !m.fromDeleted))
				return fail("WARNING_CAN_NOT_FIND_MESSAGE_ID");
			if (m.to == me.id)
				m.toDeleted = true;
			if (m.from == me.id)
				m.fromDeleted = true;
			return ok(null);
		}
		if (is(k, "notification/news")) {
			int at = 0, cm = 0, fo = 0, ms = 0;
			for (Post p : posts.values())
				at += !p.deleted && p.user != me.id && p.seq > me.seenAt && mentions(p.text).contains(me.id) ? 1 : 0;
			for (Comment c : comments.values())
				cm += !c.deleted && c.user != me.id && c.seq > me.seenComment && posts.get(c.post).user == me.id ? 1 : 0;
			for (Profile p : profiles())
				fo += p.follows.getOrDefault(me.id, 0L) > me.seenFollower ? 1 : 0;
			for (Msg m : msgs.values())
				ms += m.to == me.id && !m.toDeleted && m.seq > me.seenMessage ? 1 : 0;
			// the follower list is fetched without credentials, so new followers count from the last notice
			me.seenFollower = clock++;
			return ok("<notification>" + el("new_at", at) + el("new_comment", cm) + el("new_follower", fo) + el("new_message", ms)
					+ el("has_new_notification", at + cm + fo + ms > 0) + "</notification>");
		}
		if (is(k, "setting")) {
			if (q.containsKey("nickname")) {
				String n = q.get("nickname").trim();
				if (n.isEmpty() || n.length() > 20 || named(n) != null && named(n).id != me.id)
					return fail("WARNING_NIKENAME_ERROR_RULE");
				me.blogName = n;
				return ok(null);
			}
			me.country = q.getOrDefault("country", me.country);
			me.zone = q.getOrDefault("province", me.zone);
			me.city = q.getOrDefault("city", me.city);
			me.intro = q.getOrDefault("intro", me.intro);
			if (q.containsKey("sex"))
				me.sex = (int) num(q.get("sex"));
			return ok(null);
		}
		if (is(k, "recommend/new")) {
			Account t = named(q.getOrDefault("recommendusername", ""));
			if (t == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			if (t.id == me.id)
				return fail("WARNING_CAN_NOT_ADD_MYSELF");
			for (Rec r : recs)
				if (r.from == me.id && r.to == t.id)
					return fail("WARNING_USER_ADD_REPEATE");
			Rec r = new Rec();
			r.from = me.id;
			r.to = t.id;
			r.reason = q.getOrDefault("recommendreason", "");
			r.time = System.currentTimeMillis();
			recs.add(r);
			return ok(null);
		}
		if (is(k, "recommend/delete")) {
			long id = num(q.get("recommenduserid"));
			return recs.removeIf(r -> r.from == me.id && r.to == id) ? ok(null) : fail("WARNING_CAN_NOT_FIND_USER");
		}
		if (is(k, "recommend/list") || is(k, "recommend/atme/*")) {
			boolean mine = k.equals("recommend/list");
			long id = mine ? me.id : num(arg);
			if (profile(id) == null)
				return fail("WARNING_CAN_NOT_FIND_USER");
			List<String> items = new ArrayList<String>();
			for (Rec r : reversed(recs))
				if (mine ? r.from == id : r.to == id) {
					Profile u = profile(mine ? r.to : r.from);
					items.add(el("recommend_userid", u.id) + el("recommend_username", name(u.id)) + el("recommend_reason", r.reason)
							+ el("recommend_userlogo", u.logo) + el("follow_num", followers(u)) + el("zone", u.zone) + el("sex", u.sex)
							+ el("is_follow", me.follows.containsKey(u.id) ? 1 : 0) + el("recommend_time", date(r.time, false)));
				}
			return list("recommends", "recommend", items, q);
		}
		if (is(k, "black/add")) {
			Account t = named(q.getOrDefault("username", ""));
			if (t == null)
				return fail("WARNING_BLACK_ISNOUSER");
			if (t.id == me.id)
				return fail("WARNING_CAN_NOT_ADD_MYSELF");
			if (me.blacks.containsKey(t.id))
				return fail("WARNING_USER_ADD_REPEATE");
			me.blacks.put(t.id, System.currentTimeMillis());
			return ok(null);
		}
		if (is(k, "black/list")) {
			List<String> items = new ArrayList<String>();
			for (Map.Entry<Long, Long> b : reversed(me.blacks.entrySet()))
				items.add(el("user_id", b.getKey()) + el("user_name", name(b.getKey())) + el("user_logo", profile(b.getKey()).logo)
						+ el("time", date(b.getValue(), false)));
			return list("blacklists", "blacklist", items, q);
		}
		if (is(k, "black/delete"))
			return me.blacks.remove(num(q.get("userid"))) == null ? fail("WARNING_CAN_NOT_FIND_USER") : ok(null);
		if (is(k, "topic/attention")) {
			List<String> items = new ArrayList<String>();
			for (String t : me.topics)
				items.add(el("name", t));
			return list("topics", "topic", items, q);
		}
		if (is(k, "topic/add") || is(k, "topic/delete") || is(k, "topic/isfollowed")) {
			String t = q.getOrDefault("topic", "").replace("#", "").trim();
			if (k.endsWith("isfollowed"))
				return "<result><isfollowed>" + (me.topics.contains(t) ? 1 : 0) + "</isfollowed></result>";
			if (k.endsWith("delete"))
				return me.topics.remove(t) ? ok(null) : fail("WARNING_TOPIC_NOT_EXISTS");
			if (t.isEmpty())
				return fail("WARNING_TOPIC_NOT_EXISTS");
			if (!me.topics.contains(t) && me.topics.size() >= 10)
				return fail("WARNING_MOST_FOLLOW_TEN_TOPIC");
			if (!me.topics.contains(t))
				me.topics.add(t);
			return ok(null);
		}
		// the old watch-list calls share the stock services' list; their callers take both id and code for the inner code
		if (is(k, "stock/mystocks")) {
			List<String> items = new ArrayList<String>();
			for (String inner : stocks.watched(me.id))
				items.add(el("id", inner) + el("code", inner) + el("name", stocks.stocks.get(inner).name));
			return list("stocks", "stock", items, q);
		}
		if (is(k, "stock/add/*") || is(k, "stock/delete/*")) {
			List<String> code = List.of(arg), none = List.of();
			boolean add = k.startsWith("stock/add/");
			return stocks.change(me.id, add ? code : none, add ? none : code) ? ok(null) : fail("WARNING_NOT_FIND_THE_STOCK");
		}
		return null;
	}

	private String logo(Account a, byte[] image) {
		String r = "<xmlData><success>%d</success><alert>%s</alert><checked>%d</checked><logourl>%s</logourl></xmlData>";
		if (a == null)
			return String.format(r, 0, "not signed in", 0, "");
		if (image == null || type(image) == null)
			return String.format(r, 0, "not an image", 0, "");
		long n = store(image);
		profile(a.id).logo = IMG + n + "/logo/" + n + ext(image);
		return String.format(r, 1, "", 1, Xml.esc(profile(a.id).logo));
	}

	// ---- model

	/** The profile of an account, made on first use; null when there is no such account. */
	private Profile profile(long id) {
		Profile p = profiles.get(id);
		if (p == null && accounts.byId(id) != null) {
			p = new Profile();
			p.id = id;
			p.blogName = accounts.byId(id).name;
			profiles.put(id, p);
		}
		return p;
	}

	private List<Profile> profiles() {
		for (Account a : accounts.all())
			profile(a.id);
		return new ArrayList<Profile>(profiles.values());
	}

	/** The user_name shown for a user: the nickname of setting.xml, which starts as the account name. */
	private String name(long id) {
		return profile(id).blogName;
	}

	/** The account a user_name stands for: a nickname, or else an account name. */
	private Account named(String n) {
		for (Profile p : profiles())
			if (p.blogName.equals(n))
				return accounts.byId(p.id);
		return accounts.byName(n);
	}

	private Post post(long id) {
		Post p = posts.get(id);
		return p == null || p.deleted ? null : p;
	}

	private Post newPost(long user, String text, long root, long via) {
		Post p = new Post();
		p.id = nextPost++;
		p.user = user;
		p.text = text;
		p.root = root;
		p.via = via;
		p.seq = clock++;
		p.time = System.currentTimeMillis();
		posts.put(p.id, p);
		return p;
	}

	private Post forward(long user, String text, Post t) {
		return t.root == 0 ? newPost(user, text, t.id, 0) : newPost(user, text, t.root, t.id);
	}

	private int forwards(Post p) {
		int n = 0;
		for (Post o : posts.values())
			n += !o.deleted && (o.root == p.id || o.via == p.id) ? 1 : 0;
		return n;
	}

	private int replies(Post p) {
		int n = 0;
		for (Comment c : comments.values())
			n += !c.deleted && c.post == p.id ? 1 : 0;
		return n;
	}

	private int followers(Profile u) {
		int n = 0;
		for (Profile o : profiles())
			n += o.follows.containsKey(u.id) ? 1 : 0;
		return n;
	}

	/** Ids of the existing users a text mentions with @name. */
	private Set<Long> mentions(String text) {
		Set<Long> ids = new LinkedHashSet<Long>();
		Matcher m = LINKS.matcher(text);
		while (m.find())
			if (m.group(1) != null && named(m.group(1)) != null)
				ids.add(named(m.group(1)).id);
		return ids;
	}

	/** Whether a text mentions the stock of this code: $code, $code(name) or $name. */
	private boolean mentionsStock(String text, String code) {
		Matcher m = links.matcher(text);
		while (m.find())
			if (code.equals(stockCode(m)))
				return true;
		return false;
	}

	/** The code a stock mention stands for; null for an @name. */
	private String stockCode(Matcher m) {
		return m.group(2) != null ? m.group(2) : shares.get(m.group(4));
	}

	private long store(byte[] image) {
		images.put(nextImage, image);
		return nextImage++;
	}

	private static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		return null;
	}

	private static String ext(byte[] b) {
		return "." + type(b).substring(6).replace("jpeg", "jpg");
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static <T> List<T> reversed(java.util.Collection<T> c) {
		List<T> l = new ArrayList<T>(c);
		java.util.Collections.reverse(l);
		return l;
	}

	// ---- XML

	private static String date(long time, boolean t) {
		return new SimpleDateFormat(t ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static String status(int ok, int has, String code, int count) {
		return "<status>" + el("is_success", ok) + el("has_record", has) + el("status_code", code) + el("record_count", count) + "</status>";
	}

	private static String ok(String data) {
		return "<result>" + status(1, data == null ? 0 : 1, "REQUST_SUCCESS", data == null ? 0 : 1)
				+ (data == null ? "" : "<data>" + data + "</data>") + "</result>";
	}

	private static String fail(String code) {
		return "<result>" + status(0, 0, code, 0) + "</result>";
	}

	/** One page (count, 1-based page) of a list; record_count is the whole list's size. */
	private static String list(String container, String item, List<String> items, Map<String, String> q) {
		long count = num(q.getOrDefault("count", "20")), page = num(q.getOrDefault("page", "1"));
		count = count < 1 ? 20 : count;
		page = page < 1 ? 1 : page;
		StringBuilder sb = new StringBuilder();
		for (long i = (page - 1) * count; i < Math.min(items.size(), page * count); i++)
			sb.append('<').append(item).append('>').append(items.get((int) i)).append("</").append(item).append('>');
		return "<result>" + status(1, sb.length() > 0 ? 1 : 0, "REQUST_SUCCESS", items.size()) + "<data>"
				+ (sb.length() == 0 ? "<" + container + "/>" : "<" + container + ">" + sb + "</" + container + ">") + "</data></result>";
	}

	/** Live posts that pass the filter, newest first or by the given count (highest first). */
	private String articles(Predicate<Post> filter, Comparator<Post> rank, Map<String, String> q) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : reversed(posts.values()))
			if (!p.deleted && filter.test(p))
				l.add(p);
		if (rank != null)
			l.sort(rank.reversed());
		List<String> items = new ArrayList<String>();
		for (Post p : l)
			items.add(article(p));
		return list("articles", "article", items, q);
	}

	private String comments(Predicate<Comment> filter, Map<String, String> q) {
		List<String> items = new ArrayList<String>();
		for (Comment c : reversed(comments.values()))
			if (!c.deleted && filter.test(c))
				items.add(comment(c));
		return list("comments", "comment", items, q);
	}

	/** Post text as the HTML the parsers read: known @names and stock mentions become links. */
	private String html(String text) {
		String s = text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
		StringBuffer sb = new StringBuffer();
		Matcher m = links.matcher(s);
		while (m.find()) {
			String link = m.group();
			if (m.group(1) != null && named(m.group(1)) != null)
				link = "<a href=\"http://t.talrilia.com/u/" + named(m.group(1)).id + "/home\">" + link + "</a>";
			else if (m.group(1) == null)
				link = "<a href=\"http://t.talrilia.com/g/" + stockCode(m) + "_1\">" + link + "</a>";
			m.appendReplacement(sb, Matcher.quoteReplacement(link));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String user(Profile p) {
		int articles = 0;
		for (Post o : posts.values())
			articles += !o.deleted && o.user == p.id ? 1 : 0;
		return el("user_id", p.id) + el("user_name", name(p.id)) + el("blog_name", p.blogName) + el("sex", p.sex)
				+ el("user_url", "http://" + p.id + ".blog.example/") + el("user_logo", p.logo) + el("zone", p.zone)
				+ el("country", p.country) + el("city", p.city) + el("intro", p.intro) + el("realname_verify", 0)
				+ el("follow_count", p.follows.size()) + el("followed_count", followers(p)) + el("article_count", articles)
				+ el("active_time", date(p.active, false));
	}

	private String side(String tag, Profile s, Profile t) {
		return "<" + tag + ">" + el("id", s.id) + el("following", s.follows.containsKey(t.id) ? 1 : 0)
				+ el("followed", t.follows.containsKey(s.id) ? 1 : 0) + "</" + tag + ">";
	}

	private String article(Post p) {
		Profile u = profile(p.user);
		Post r = p.root == 0 ? null : posts.get(p.root), v = p.via == 0 ? null : posts.get(p.via);
		Profile ru = r == null ? null : profile(r.user), vu = v == null ? null : profile(v.user);
		return el("id", p.id) + el("url", url(p)) + el("time", date(p.time, true)) + el("user_id", p.user) + el("user_name", name(p.user))
				+ el("blog_name", u.blogName) + el("user_url", "http://" + p.user + ".blog.example/") + el("user_logo", u.logo)
				+ el("content", html(p.text)) + el("class_id", 0) + el("class_name", "") + el("source", "Android")
				+ el("reply_count", replies(p)) + el("forward_count", forwards(p)) + el("collect_count", collects(p))
				+ el("photo", p.photo) + el("photo_thumbnail", p.thumb) + el("quote", "") + el("quote_thumbnail", "") + el("quote_code", "")
				+ el("from_user_id", vu == null ? "" : vu.id) + el("from_user_name", vu == null ? "" : name(vu.id))
				+ el("from_user_url", vu == null ? "" : "http://" + vu.id + ".blog.example/") + el("form_class_id", 0)
				+ el("from_class_name", "") + el("from_article_id", v == null ? 0 : v.id) + el("from_article_url", v == null ? "" : url(v))
				+ el("forward_user_id", ru == null ? "" : ru.id) + el("forward_user_name", ru == null ? "" : name(ru.id))
				+ el("forward_class_id", 0) + el("forward_class_name", "")
				+ el("forward_user_url", ru == null ? "" : "http://" + ru.id + ".blog.example/") + el("forward_article_id", r == null ? 0 : r.id)
				+ el("forward_article_url", r == null ? "" : url(r)) + el("forward_content", r == null ? "" : html(r.text))
				+ el("forward_photo", r == null ? "" : r.photo) + el("forward_photo_thumbnail", r == null ? "" : r.thumb)
				+ el("forward_quote", "") + el("forward_quote_thumbnail", "") + el("forward_quote_code", "")
				+ el("forward_reply_count", r == null ? 0 : replies(r)) + el("forward_forward_count", r == null ? 0 : forwards(r))
				+ el("forward_source", r == null ? "" : "Android");
	}

	private int collects(Post p) {
		int n = 0;
		for (Profile o : profiles.values())
			n += o.collects.contains(p.id) ? 1 : 0;
		return n;
	}

	private static String url(Post p) {
		return "http://" + p.user + ".blog.example/" + p.id + ".html";
	}

	private String comment(Comment c) {
		Post p = posts.get(c.post);
		Profile u = profile(c.user);
		StringBuilder rs = new StringBuilder();
		for (Comment r : c.replies) {
			if (r.deleted)
				continue;
			Profile ru = profile(r.user);
			rs.append("<reply>").append(el("id", r.id)).append(el("time", date(r.time, true))).append(el("user_id", r.user))
					.append(el("user_name", name(r.user))).append(el("blog_name", ru.blogName))
					.append(el("user_url", "http://" + r.user + ".blog.example/")).append(el("user_logo", ru.logo))
					.append(el("content", html(r.text))).append("</reply>");
		}
		// with no reply, two empty ones keep the parse going on to the time
		return el("id", c.id) + el("user_id", c.user) + el("user_name", name(c.user)) + el("blog_name", u.blogName)
				+ el("user_url", "http://" + c.user + ".blog.example/") + el("user_logo", u.logo) + el("content", html(c.text))
				+ el("article_id", p.id) + el("article_url", url(p)) + el("article_user_id", p.user) + el("article_content", html(p.text))
				+ "<replies>" + (rs.length() == 0 ? "<reply/><reply/>" : rs) + "</replies>" + el("time", date(c.time, true));
	}
}
