// Stand-in server for tests: the account store shared by the sign-in, registration and micro-blog stand-ins.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class Accounts {

	public static class Account {
		public long id;
		public String name, password, email, mobile;
		public String token;
	}

	private final Map<Long, Account> byId = new LinkedHashMap<Long, Account>();
	private final SecureRandom random = new SecureRandom();
	/** The first seed account (the official account) gets 10000, the id the app's MoreActivity opens. */
	private long nextId = 10000;

	/** Fresh store holding the seed accounts of accounts.txt (name, password, email, mobile; tab-separated). */
	public Accounts() {
		try (InputStream in = Accounts.class.getResourceAsStream("/accounts.txt")) {
			if (in == null)
				return;
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = (line + "\t\t\t").split("\t", -1);
				register(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account, or null when the name is taken. */
	public synchronized Account register(String name, String password, String email, String mobile) {
		if (name == null || name.isEmpty() || byName(name) != null)
			return null;
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.password = password;
		a.email = email;
		a.mobile = mobile;
		a.token = a.id + "%7C" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		byId.put(a.id, a);
		return a;
	}

	/** The account whose name or e-mail and password (or token, as for a partner-account log-in) match, or null. */
	public synchronized Account login(String name, String password) {
		if (name == null || password == null)
			return null;
		Account a = byName(name);
		if (a == null)
			for (Account b : byId.values())
				if (name.equalsIgnoreCase(b.email))
					a = b;
		return a != null && (password.equals(a.password) || password.equals(a.token)) ? a : null;
	}

	public synchronized Account byId(long id) {
		return byId.get(id);
	}

	public synchronized Account byName(String name) {
		for (Account a : byId.values())
			if (a.name.equals(name))
				return a;
		return null;
	}

	/** The account a token <userid>%<random> belongs to, or null. Accepts the token URL-encoded once. */
	public synchronized Account byToken(String token) {
		if (token == null)
			return null;
		Account a = known(token);
		if (a == null)
			a = known(Http.decode(token, "UTF-8"));
		// a token taken from a decoded query has lost its %7C
		return a != null ? a : known(java.net.URLEncoder.encode(token, StandardCharsets.UTF_8));
	}

	private Account known(String token) {
		int i = token.indexOf('%');
		if (i <= 0)
			return null;
		try {
			Account a = byId.get(Long.parseLong(token.substring(0, i)));
			return a != null && token.equals(a.token) ? a : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized java.util.List<Account> all() {
		return new java.util.ArrayList<Account>(byId.values());
	}
}
