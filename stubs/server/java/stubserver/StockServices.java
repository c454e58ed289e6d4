// Stand-in server for tests: the stock services (security master list, quotes, watch lists, follow counts and ranking,
// registration, update check), on the securities of stocks.txt and watch lists kept in memory; StockPages serves the rest.
package stubserver;

import static stubserver.Xml.el;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;

import stubserver.Accounts.Account;

public class StockServices {

	static class Stock {
		String list, inner, code, abbr, name, type;
		BigDecimal prev, price;

		BigDecimal change() {
			return price.subtract(prev);
		}

		String rate() {
			return change().multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP).toPlainString();
		}

		String market() {
			return code.startsWith("60") || code.startsWith("90") || code.startsWith("I000") ? "sh" : "sz";
		}
	}

	private final Accounts accounts;
	private final StockPages pages;
	final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	/** Last-Modified of both lists: the time of the data file, to the second. */
	private final long modified;
	/** Each user's one watch list: user id to inner code to the time it was added. */
	private final Map<Long, Map<String, Long>> lists = new LinkedHashMap<Long, Map<String, Long>>();

	public StockServices(Accounts accounts) {
		this.accounts = accounts;
		try {
			modified = StockServices.class.getResource("/stocks.txt").openConnection().getLastModified() / 1000 * 1000;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String line : Http.data("/stocks.txt")) {
			String[] f = line.trim().split(",");
			Stock s = new Stock();
			s.list = f[0];
			s.inner = f[1];
			s.code = f[2];
			s.abbr = f[3];
			s.name = f[4];
			s.type = f[5];
			s.prev = new BigDecimal(f[6]);
			s.price = new BigDecimal(f[7]);
			stocks.put(s.inner, s);
		}
		pages = new StockPages(this, accounts);
	}

	public boolean handle(HttpExchange ex, String host, String path) throws IOException {
		String p = path.toLowerCase();
		String key = host + p;
		if (key.equals("quote.wiapi.stockdata.example/bstock/select"))
			quotes(ex);
		else if (key.equals("data.wiapi.stockdata.example/goods/original.txt.gz"))
			list(ex, "original");
		else if (key.equals("data.wiapi.stockdata.example/goods/add.txt.gz"))
			list(ex, "add");
		else if (key.equals("mymoney.tool.stockdata.example/2012/rest/getgrplist.aspx"))
			groups(ex);
		else if (key.equals("mymoney.tool.stockdata.example/2012/rest/syngrplist.aspx")
				|| key.equals("mymoney.tool.talrilia.com/2012/rest/syngrplist.aspx"))
			sync(ex);
		else if (key.equals("mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx"))
			followCounts(ex);
		else if (key.equals("mymoney.stockdata.example/istock/interface/stockfollowcount.aspx"))
			followCount(ex);
		else if (key.equals("mymoney.tool.stockdata.example/2012/interface/stockrank.aspx"))
			rank(ex);
		else if (key.equals("reg.stockdata.example/stockclient/mobilereg.aspx"))
			register(ex);
		else if (key.equals("wiapi.stockdata.example/stock/transcode.php"))
			transcode(ex);
		else if (key.equals("wiapi.stockdata.example/version"))
			Http.send(ex, 200, "text/plain; charset=utf-8", Http.data("/version.txt").get(0).trim());
		else
			return pages.handle(ex, host, path);
		return true;
	}

	/** Type 1: the framed reply (length, flags, status, body) of one 15-field row per known inner code asked for. */
	private void quotes(HttpExchange ex) throws IOException {
		StringBuilder body = new StringBuilder();
		int row = 0;
		for (String inner : String.valueOf(Http.form(ex, "UTF-8").get("code")).split(",")) {
			Stock s = stocks.get(inner.trim());
			if (s == null)
				continue;
			int sign = s.change().signum();
			// the price carries the sign of the change, which the app shows as colour
			body.append(s.inner).append(",,").append(s.code).append(',').append(s.name).append(',')
					.append(sign > 0 ? "+" : sign < 0 ? "-" : "").append(s.price.toPlainString()).append(',')
					.append(s.change().toPlainString()).append(',').append(s.rate()).append(",,,,,,,,").append(++row).append(';');
		}
		byte[] text = body.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(text.length);
		out.writeInt(0);
		out.writeInt(0);
		out.write(text);
		Http.send(ex, 200, "application/octet-stream", bytes.toByteArray());
	}

	/** Types 12 and 7: the gzip'd GBK list, or 304 when the client's copy is as new. */
	private void list(HttpExchange ex, String list) throws IOException {
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && http.parse(since).getTime() >= modified) {
				ex.sendResponseHeaders(304, -1);
				return;
			}
		} catch (java.text.ParseException e) {
			// an unreadable date asks for the whole list
		}
		StringBuilder text = new StringBuilder();
		if (list.equals("add"))
			text.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(modified)));
		for (Stock s : stocks.values())
			if (s.list.equals(list))
				text.append(text.length() == 0 ? "" : ";").append("1,").append(s.inner).append(',').append(s.code).append(',')
						.append(s.abbr).append(',').append(s.name).append(',').append(s.type);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(text.toString().getBytes("GBK"));
		}
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
		Http.send(ex, 200, "application/octet-stream", gz.toByteArray());
	}

	/** The account of the request's token cookie, or null. */
	private Account caller(HttpExchange ex) {
		return accounts.byToken(Http.cookie(ex, "userToken"));
	}

	private synchronized Map<String, Long> list(long user) {
		return lists.computeIfAbsent(user, k -> new LinkedHashMap<String, Long>());
	}

	/** The user's watch list (inner codes), oldest first. */
	synchronized List<String> watched(long user) {
		return new ArrayList<String>(list(user).keySet());
	}

	/** Adds and deletes inner codes, both idempotent; changes nothing and answers false when an added code is not listed. */
	synchronized boolean change(long user, List<String> adds, List<String> dels) {
		if (!stocks.keySet().containsAll(adds))
			return false;
		Map<String, Long> list = list(user);
		for (String c : adds)
			list.putIfAbsent(c, System.currentTimeMillis());
		list.keySet().removeAll(dels);
		return true;
	}

	/** Type 4: the caller's one group. */
	private void groups(HttpExchange ex) throws IOException {
		Account a = caller(ex);
		if (a == null) {
			Http.send(ex, 200, "application/json; charset=utf-8", "{\"success\":\"0\",\"message\":\"请先登录\"}");
			return;
		}
		List<String> codes = watched(a.id);
		StringBuilder json = new StringBuilder();
		for (String c : codes)
			json.append(json.length() == 0 ? "" : ",").append('"').append(c).append('"');
		Http.send(ex, 200, "application/json; charset=utf-8", "{\"stockno\":\"" + codes.size()
				+ "\",\"stockdata\":[{\"gid\":\"0\",\"gname\":\"自选股\",\"gsort\":\"0\",\"groupid\":\"" + a.id + "\",\"code\":[" + json + "]}]}");
	}

	/** Types 5 and 6, and the same change sent again by the micro-blog client (which also reads stockno). */
	private void sync(HttpExchange ex) throws IOException {
		Account a = caller(ex);
		String data = String.valueOf(Http.form(ex, "UTF-8").get("stockdata"));
		String reply;
		if (a == null)
			reply = "\"success\":\"0\",\"message\":\"请先登录\"";
		else {
			boolean known = change(a.id, codes(data, "addcode"), codes(data, "delcode"));
			reply = "\"success\":\"" + (known ? 1 : 0) + "\",\"message\":\"" + (known ? "" : "股票代码错误") + "\",\"stockno\":\""
					+ watched(a.id).size() + "\"";
		}
		Http.send(ex, 200, "application/json; charset=gbk", "{" + reply + "}");
	}

	/** The inner codes of a field such as addcode:'2318,2185' in the lenient JSON of stockdata. */
	private static List<String> codes(String data, String field) {
		List<String> codes = new ArrayList<String>();
		Matcher m = Pattern.compile(field + "\\s*:\\s*'([^']*)'").matcher(data);
		if (m.find())
			for (String c : m.group(1).split(","))
				if (!c.isBlank())
					codes.add(c.trim());
		return codes;
	}

	/** How many users follow the inner code, and how many of them added it in the last day. */
	private synchronized int[] follows(String inner) {
		int[] n = new int[2];
		for (Map<String, Long> list : lists.values()) {
			Long added = list.get(inner);
			if (added != null) {
				n[0]++;
				if (added > System.currentTimeMillis() - 86400000L)
					n[1]++;
			}
		}
		return n;
	}

	/** Type 11: one Data per inner code asked for, in the order asked. */
	private void followCounts(HttpExchange ex) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String inner : String.valueOf(Http.query(ex).get("innercode")).split(",")) {
			Stock s = stocks.get(inner.trim());
			xml.append("<Data>" + el("StockCode", s == null ? "" : s.code) + el("FollowCount", follows(inner.trim())[0]) + "</Data>");
		}
		Http.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><r>" + xml + "</r>");
	}

	/** Type 8: the count of one stock, asked for as 10 (Shenzhen) or 20 (Shanghai) and the six-digit code. */
	private void followCount(HttpExchange ex) throws IOException {
		String asked = String.valueOf(Http.query(ex).get("stockCode"));
		Stock s = byCode(asked.length() > 2 ? asked.substring(2) : "");
		Http.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><r><Data>" + el("StockCode", asked)
				+ el("FollowCount", s == null ? 0 : follows(s.inner)[0]) + "</Data></r>");
	}

	Stock byCode(String code) {
		for (Stock s : stocks.values())
			if (s.code.equals(code))
				return s;
		return null;
	}

	/** Type 9: every security, most followed first. */
	private void rank(HttpExchange ex) throws IOException {
		List<Stock> ranked = new ArrayList<Stock>(stocks.values());
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
		for (Stock s : ranked)
			counts.put(s.inner, follows(s.inner));
		ranked.sort((x, y) -> counts.get(y.inner)[0] - counts.get(x.inner)[0]);
		StringBuilder xml = new StringBuilder();
		for (Stock s : ranked) {
			int[] n = counts.get(s.inner);
			xml.append("<stockItem>" + el("stockCode", s.market() + s.code.replace("I", "")) + el("id", s.inner) + el("totalFollowCount", n[0])
					+ el("lastesFollowCount", n[1]) + el("Code", s.code) + el("stockName", s.name) + el("stockMarket", s.market())
					+ el("stockType", s.type) + el("stockLink", "") + el("price", s.price.toPlainString())
					+ el("priceUpDown", s.change().toPlainString()) + el("priceUpDownRate", s.rate() + "%") + "</stockItem>");
		}
		Http.send(ex, 200, "text/xml; charset=gbk", "<?xml version=\"1.0\" encoding=\"gbk\"?><r>" + xml + "</r>");
	}

	/** Type 2: a new account in the store login uses; the name comes GBK-encoded, the other values raw. */
	private void register(HttpExchange ex) throws IOException {
		String q = String.valueOf(ex.getRequestURI().getRawQuery());
		int pwd = q.indexOf("&password="), mail = q.lastIndexOf("&email="), mobile = q.lastIndexOf("&mobile=");
		String reply;
		if (!q.startsWith("username=") || pwd < 0 || mail < pwd || mobile < mail)
			reply = "<state>109</state>";
		else {
			String name = Http.decode(q.substring(9, pwd), "GBK");
			Account a = accounts.register(name, q.substring(pwd + 10, mail), q.substring(mail + 7, mobile), q.substring(mobile + 8));
			reply = name.isEmpty() ? "<state>109</state>"
					: a == null ? "<state>105</state>"
							: "<state>200</state><userid>" + a.id + "</userid><usertoken>" + a.token + "</usertoken>";
		}
		Http.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + reply + "</result>");
	}

	/** Type 3: each inner code asked for, keyed to its stock code and market, e.g. "1472":"600000.sh". */
	private void transcode(HttpExchange ex) throws IOException {
		StringBuilder json = new StringBuilder();
		for (String inner : String.valueOf(Http.query(ex).get("c")).split(",")) {
			Stock s = stocks.get(inner.trim());
			if (s != null)
				json.append(json.length() == 0 ? "" : ",").append('"').append(s.inner).append("\":\"").append(s.code).append('.')
						.append(s.market()).append('"');
		}
		Http.send(ex, 200, "application/json; charset=utf-8", "{" + json + "}");
	}
}
