package soltezo.talrilia.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reply of an HttpClient call. The body is read once: either as a stream or as text, which is
 * then kept.
 */
public class Response {

	private int statusCode;
	private int length;
	private String charset = "UTF-8";
	private InputStream is;
	private String responseAsString;

	Response(HttpURLConnection con) throws IOException {
		statusCode = con.getResponseCode();
		length = con.getContentLength();
		String type = con.getContentType();
		int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			charset = type.substring(i + 8).replace("\"", "").trim();
		}
		is = con.getInputStream();
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Content-Length of the reply, -1 when the server does not send it.
	 */
	public int getLength() {
		return length;
	}

	public InputStream asStream() {
		return is;
	}

	/**
	 * The body decoded in the charset of the reply's Content-Type, UTF-8 when it names none.
	 */
	public String asString() throws HttpException {
		return asString(charset);
	}

	public String asString(String charset) throws HttpException {
		if (responseAsString == null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				is.close();
				responseAsString = new String(out.toByteArray(), charset);
			} catch (IOException ioe) {
				throw new HttpException(ioe.getMessage(), ioe);
			}
		}
		return responseAsString;
	}

	public JSONArray asJSONArray() throws HttpException {
		try {
			return new JSONArray(asString());
		} catch (JSONException je) {
			throw new HttpException(je.getMessage(), je);
		}
	}
}
