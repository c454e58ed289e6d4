// Stand-in server for tests: small HTTP helpers shared by the replacement services, and the reading of their data files.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Http {

	/** Query parameters, percent-decoded as UTF-8. */
	public static Map<String, String> query(HttpExchange ex) {
		return query(ex, "UTF-8");
	}

	public static Map<String, String> query(HttpExchange ex, String charset) {
		return parse(ex.getRequestURI().getRawQuery(), charset);
	}

	/** Fields of an application/x-www-form-urlencoded body. */
	public static Map<String, String> form(HttpExchange ex, String charset) throws IOException {
		return parse(new String(body(ex), StandardCharsets.ISO_8859_1), charset);
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	public static Map<String, String> parse(String s, String charset) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(decode(k, charset), decode(v, charset));
		}
		return m;
	}

	public static String decode(String s, String charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (Exception e) {
			return s;
		}
	}

	/** One part of a multipart/form-data body; filename is null for a plain field. */
	public static class Part {
		public String name, filename;
		public byte[] data;
	}

	/** The parts of a multipart/form-data body. */
	public static java.util.List<Part> multipart(byte[] body, String contentType) {
		java.util.List<Part> parts = new java.util.ArrayList<Part>();
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return parts;
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		for (int i = s.indexOf(delim); i >= 0;) {
			int start = i + delim.length();
			int next = s.indexOf("\r\n" + delim, start);
			if (next < 0 || s.startsWith("--", start))
				break;
			int head = s.indexOf("\r\n\r\n", start);
			if (head > 0 && head < next) {
				String h = s.substring(start, head);
				Part p = new Part();
				p.name = attribute(h, "name");
				p.filename = attribute(h, "filename");
				p.data = s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				parts.add(p);
			}
			i = next + 2;
		}
		return parts;
	}

	private static String attribute(String header, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	/** Value of a request cookie, or null; the name in any case (the app sends both userToken and usertoken). */
	public static String cookie(HttpExchange ex, String name) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
			for (String c : h.split(";")) {
				int i = c.indexOf('=');
				if (i > 0 && c.substring(0, i).trim().equalsIgnoreCase(name))
					return c.substring(i + 1).trim();
			}
		return null;
	}

	/** The lines of a data file (stubs/server/data), without blank lines and # comments. */
	static java.util.List<String> data(String name) {
		try (InputStream in = Http.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank() && !l.startsWith("#")).toList();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Text reply, encoded in the charset named by the content type (UTF-8 when none). */
	public static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		int i = contentType.toLowerCase().indexOf("charset=");
		if (i >= 0)
			cs = Charset.forName(contentType.substring(i + 8).trim());
		send(ex, status, contentType, text.getBytes(cs));
	}
}
