// Stand-in server for tests: the stock chart images (a placeholder PNG per code), the statistics tracker, and plain stand-in
// pages for the app's WebViews: web registration, the partner-account login pages and a user's blog page.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import stubserver.Accounts.Account;

class StockPages {

	private static final Pattern CHART = Pattern.compile("(?:/minpic\\.quote\\.stock\\.example)?/webpic/mobile/(\\w+?)_[12](?:_(\\d+)x(\\d+))?\\.png");
	private static final Pattern BIND = Pattern.compile("/bind(sina|msn|baidu|qq)\\.aspx");
	private static final Pattern BLOG = Pattern.compile("(\\d+)\\.blog\\.example");

	private final StockServices stocks;
	private final Accounts accounts;

	StockPages(StockServices stocks, Accounts accounts) {
		this.stocks = stocks;
		this.accounts = accounts;
	}

	boolean handle(HttpExchange ex, String host, String path) throws IOException {
		String p = path.toLowerCase();
		Matcher m;
		if ((host.equals("minpic.quote.stock.example") || host.equals("minimg.example")) && (m = CHART.matcher(path)).matches())
			chart(ex, m.group(1), m.group(2) == null ? 400 : Integer.parseInt(m.group(2)), m.group(3) == null ? 326 : Integer.parseInt(m.group(3)));
		else if (host.equals("tracker.example") && p.equals("/mobile/log.aspx"))
			Http.send(ex, 200, "text/plain; charset=utf-8", "ok");
		else if (host.equals("reg.register.example") && p.equals("/regwap2012/regforclient.aspx"))
			register(ex);
		else if ((host.equals("reg.microblog.example") || host.equals("reg.portal.example")) && (m = BIND.matcher(p)).matches())
			bind(ex, m.group(1));
		else if ((m = BLOG.matcher(host)).matches() && p.equals("/"))
			blog(ex, accounts.byId(Long.parseLong(m.group(1))));
		else
			return false;
		return true;
	}

	/** A white image with one solid bar, its colour taken from the stock code; 404 for a code not listed. */
	private void chart(HttpExchange ex, String code, int w, int h) throws IOException {
		if (stocks.byCode(code) == null || w < 1 || h < 1 || w > 2000 || h > 2000) {
			Http.send(ex, 404, "text/plain; charset=utf-8", "no chart");
			return;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int bar = Color.HSBtoRGB((code.hashCode() & 0xff) / 256f, 0.7f, 0.8f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, x > w / 8 && x < w * 7 / 8 && y > h / 3 && y < h * 2 / 3 ? bar : 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Http.send(ex, 200, "image/png", png.toByteArray());
	}

	/** A user's blog: a plain page with the name. */
	private void blog(HttpExchange ex, Account a) throws IOException {
		if (a == null)
			Http.send(ex, 404, "text/plain; charset=utf-8", "no such blog");
		else
			page(ex, a.name + "的博客", "<p>" + Xml.esc(a.name) + "的博客</p>");
	}

	/** Registers in the account store, then hands the name to the app through window.javatojs.RegDialog. */
	private void register(HttpExchange ex) throws IOException {
		String msg = "";
		Map<String, String> f = Map.of();
		if (ex.getRequestMethod().equals("POST")) {
			f = Http.form(ex, "UTF-8");
			String name = f.getOrDefault("username", "").trim(), pwd = f.getOrDefault("password", "");
			Account a = name.isEmpty() || pwd.isEmpty() ? null : accounts.register(name, pwd, f.getOrDefault("email", ""), "");
			if (a != null) {
				page(ex, "注册成功", "<p>注册成功：" + Xml.esc(a.name) + "</p><script>window.javatojs.RegDialog(\"" + js(a.name) + "\");</script>");
				return;
			}
			msg = name.isEmpty() || pwd.isEmpty() ? "请填写用户名和密码" : "用户名已被使用";
		}
		page(ex, "注册", "<p style=\"color:#c00\">" + msg + "</p><form method=\"post\">用户名 <input name=\"username\" value=\""
				+ Xml.esc(f.getOrDefault("username", "")) + "\"><br>密码 <input type=\"password\" name=\"password\"><br>邮箱 <input name=\"email\" value=\""
				+ Xml.esc(f.getOrDefault("email", "")) + "\"><br><input type=\"submit\" value=\"注册\"></form>");
	}

	/**
	 * A partner-account login page: it has the four inputs the app reads when the page is left, logs in to the account store
	 * and sets the script-readable cookie userToken that the app reads when the page has loaded.
	 */
	private void bind(HttpExchange ex, String partner) throws IOException {
		String title = partner.equals("sina") ? "新浪微博" : partner.equals("msn") ? "MSN" : partner.equals("baidu") ? "百度" : "QQ";
		String msg = "";
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> f = Http.form(ex, "UTF-8");
			String field = partner.equals("msn") ? "Msn" : "";
			Account a = accounts.login(f.get("TextBoxUserName" + field), f.get("TextBoxPassword" + field));
			if (a != null) {
				ex.getResponseHeaders().add("Set-Cookie", "userToken=" + a.token + "; path=/");
				page(ex, title + "账号登录", "<p>登录成功</p>");
				return;
			}
			msg = "用户名或密码错误";
		}
		String plain = partner.equals("msn") ? "hidden" : "text", pwd = partner.equals("msn") ? "hidden" : "password";
		String msn = partner.equals("msn") ? "text" : "hidden", msnPwd = partner.equals("msn") ? "password" : "hidden";
		page(ex, title + "账号登录", "<p>" + title + "账号登录</p><p style=\"color:#c00\">" + msg + "</p><form method=\"post\">"
				+ input("账号", "TextBoxUserName", plain) + input("密码", "TextBoxPassword", pwd) + input("账号", "TextBoxUserNameMsn", msn)
				+ input("密码", "TextBoxPasswordMsn", msnPwd)
				+ "<input type=\"submit\" value=\"登录\"></form>");
	}

	private static String input(String label, String id, String type) {
		String box = "<input type=\"" + type + "\" id=\"" + id + "\" name=\"" + id + "\" value=\"\">";
		return type.equals("hidden") ? box : label + " " + box + "<br>";
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		Http.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ Xml.esc(title) + "</title></head><body>" + body + "</body></html>");
	}
}
