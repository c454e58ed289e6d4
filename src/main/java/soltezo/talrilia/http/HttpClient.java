package soltezo.talrilia.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import soltezo.talrilia.client.Configuration;

/**
 * HTTP calls of the weibo API on HttpURLConnection, set up from Configuration (user agent,
 * timeouts, retry count, proxy). Authenticated calls send the credentials of setUserAndPwd: the
 * cookie userToken=<token> when useToken is set, HTTP Basic user:password otherwise.
 */
public class HttpClient {

	private String user;
	private String password;
	private boolean useToken;
	private String token;

	public void setUserAndPwd(String user, String pwd, boolean useToken, String token) {
		this.user = user;
		this.password = pwd;
		this.useToken = useToken;
		this.token = token;
	}

	public Response get(String url) throws HttpException {
		return get(url, false);
	}

	public Response get(String url, boolean authenticated) throws HttpException {
		return httpRequest(url, null, authenticated, "GET", null);
	}

	public Response getImg(String url) throws HttpException {
		return get(url);
	}

	public Response post(String url, PostParameter[] params, boolean authenticated) throws HttpException {
		return httpRequest(url, params, authenticated, "POST", null);
	}

	/**
	 * Multipart form with the image as the file part "pic"; a plain form when image is null.
	 * Returns null when the request fails.
	 */
	public Response post(String url, PostParameter[] params, byte[] image, boolean authenticated) {
		try {
			if (image == null) {
				return post(url, params, authenticated);
			}
			String boundary = "----talrilia" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; params != null && i < params.length; i++) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i].getName()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				body.write(value(params[i]).getBytes("UTF-8"));
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
					+ "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(image);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(url, "POST", authenticated, null, "multipart/form-data; boundary=" + boundary,
					body.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The bytes are the whole body. Returns null when the request fails.
	 */
	public Response post(String url, byte[] body) {
		try {
			return request(url, "POST", false, null, "application/octet-stream", body);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the given method; params go in a url-encoded form body unless the method is GET, and a
	 * non-null cookie is sent as the Cookie header.
	 */
	public Response httpRequest(String url, PostParameter[] params, boolean authenticated, String method,
			String cookie) throws HttpException {
		byte[] body = null;
		if (!"GET".equals(method)) {
			StringBuilder form = new StringBuilder();
			try {
				for (int i = 0; params != null && i < params.length; i++) {
					if (i > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(params[i].getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value(params[i]), "UTF-8"));
				}
				body = form.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new HttpException(e.getMessage(), e);
			}
		}
		return request(url, method, authenticated, cookie, "application/x-www-form-urlencoded", body);
	}

	private static String value(PostParameter param) {
		return param.getValue() == null ? "" : param.getValue();
	}

	/**
	 * A failed connection is tried again up to the configured retry count; a reply other than 200
	 * throws at once.
	 */
	private Response request(String url, String method, boolean authenticated, String cookie,
			String contentType, byte[] body) throws HttpException {
		for (int retried = 0;; retried++) {
			HttpURLConnection con = null;
			try {
				con = open(url);
				con.setRequestMethod(method);
				if (authenticated && useToken && token != null) {
					con.setRequestProperty("Cookie", "userToken=" + token);
				} else if (authenticated && user != null) {
					con.setRequestProperty("Authorization", "Basic " + base64(user + ":" + password));
				}
				if (cookie != null) {
					con.setRequestProperty("Cookie", cookie);
				}
				if (body != null) {
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", contentType);
					con.setFixedLengthStreamingMode(body.length);
					OutputStream os = con.getOutputStream();
					os.write(body);
					os.close();
				}
				int code = con.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					con.disconnect();
					throw new HttpException("HTTP " + code + ": " + url);
				}
				return new Response(con);
			} catch (IOException ioe) {
				if (con != null) {
					con.disconnect();
				}
				if (retried >= Configuration.getRetryCount()) {
					throw new HttpException(ioe.getMessage() + ": " + url, ioe);
				}
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con;
		String proxyHost = Configuration.getProxyHost();
		if (proxyHost != null && !proxyHost.equals("") && Configuration.getProxyPort() > 0) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Configuration.getProxyPort()));
			con = (HttpURLConnection) new URL(url).openConnection(proxy);
			if (Configuration.getProxyUser() != null && !Configuration.getProxyUser().equals("")) {
				con.setRequestProperty("Proxy-Authorization", "Basic "
						+ base64(Configuration.getProxyUser() + ":" + Configuration.getProxyPassword()));
			}
		} else {
			con = (HttpURLConnection) new URL(url).openConnection();
		}
		con.setConnectTimeout(Configuration.getConnectionTimeout());
		con.setReadTimeout(Configuration.getReadTimeout());
		String agent = Configuration.getUserAgent();
		if (agent != null && !agent.equals("")) {
			con.setRequestProperty("User-Agent", agent);
		}
		return con;
	}

	private static String base64(String s) throws UnsupportedEncodingException {
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
