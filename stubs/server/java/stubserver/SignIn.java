// Stand-in server for tests: the sign-in service reg.talrilia.com/wapreg (login, get and modify password) over the account store.
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import stubserver.Accounts.Account;

class SignIn {

	private final Accounts accounts;

	SignIn(Accounts accounts) {
		this.accounts = accounts;
	}

	boolean handle(HttpExchange ex, String host, String path) throws IOException {
		if (!host.equals("reg.talrilia.com") || !path.toLowerCase().startsWith("/wapreg/"))
			return false;
		String page = path.substring(8).toLowerCase();
		Map<String, String> q = Http.query(ex, "GBK");
		String reply;
		if (page.equals("login.aspx")) {
			// the password comes raw, not encoded: take all that follows it
			String raw = ex.getRequestURI().getRawQuery();
			int i = raw == null ? -1 : raw.indexOf("password=");
			Account a = accounts.login(q.get("username"), i < 0 ? null : raw.substring(i + 9));
			reply = a == null ? "<wapuser><error>0</error></wapuser>"
					: "<wapuser><error>1</error><userid>" + a.id + "</userid><username>" + URLEncoder.encode(a.name, "GBK")
							+ "</username><email>" + Xml.esc(a.email) + "</email><sessionid>" + a.token.substring(a.token.indexOf("%7C") + 3)
							+ "</sessionid><cookie>" + Xml.esc(a.token) + "</cookie></wapuser>";
		} else if (page.equals("getpassword.aspx")) {
			Account a = accounts.byName(String.valueOf(q.get("name")));
			// nothing is mailed: the message names the address the password would go to
			reply = "<wapuser><error>" + (a == null ? 0 : 1) + "</error><message>" + (a == null ? "用户不存在" : "密码已发送到 " + Xml.esc(a.email))
					+ "</message></wapuser>";
		} else if (page.equals("modifypassword.aspx")) {
			// the client passes its token as the name
			Account a = accounts.byToken(q.get("name"));
			boolean ok = a != null && a.password.equals(q.get("oldpwd")) && q.get("newpwd") != null && !q.get("newpwd").isEmpty();
			if (ok)
				a.password = q.get("newpwd");
			reply = "<wapuser><error>" + (ok ? 1 : 0) + "</error></wapuser>";
		} else
			return false;
		Http.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply);
		return true;
	}
}
