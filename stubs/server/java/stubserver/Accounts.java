// Stand-in server for tests: the account store shared by the sign-in, registration and micro-blog stand-ins.
package stubserver;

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
		for (String line : Http.data("/accounts.txt")) {
			String[] f = (line + "\t\t\t").split("\t", -1);
			register(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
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

	/** The account a token <userid>%7C<random> belongs to, or null; the token may also come URL-decoded, as from a query. */
	public synchronized Account byToken(String token) {
		if (token != null)
			for (Account a : byId.values())
				if (Http.decode(token, "UTF-8").equals(Http.decode(a.token, "UTF-8")))
					return a;
		return null;
	}

	public synchronized java.util.List<Account> all() {
		return new java.util.ArrayList<Account>(byId.values());
	}
}
