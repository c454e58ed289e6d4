package soltezo.talrilia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	private HttpServer server;
	private String url;
	private Headers headers;
	private byte[] body;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			headers = ex.getRequestHeaders();
			body = ex.getRequestBody().readAllBytes();
			byte[] reply = "<result>好</result>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void credentials() throws Exception {
		HttpClient http = new HttpClient();
		http.setUserAndPwd("张三", "p:w", false, null);
		assertEquals("<result>好</result>", http.get(url, true).asString());
		assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("张三:p:w".getBytes(StandardCharsets.UTF_8)),
				headers.getFirst("Authorization"));
		http.get(url, false);
		assertNull(headers.getFirst("Authorization"));
		http.setUserAndPwd(null, null, true, "10001%7Cabc");
		http.post(url, new PostParameter[] { new PostParameter("a", 1) }, true);
		assertEquals("userToken=10001%7Cabc", headers.getFirst("Cookie"));
		assertNull(headers.getFirst("Authorization"));
		http.httpRequest(url, null, false, "POST", "userToken=x");
		assertEquals("userToken=x", headers.getFirst("Cookie"));
	}

	@Test
	public void bodiesAndFailures() throws Exception {
		HttpClient http = new HttpClient();
		PostParameter[] params = { new PostParameter("content", "你好 &") };
		http.post(url, params, new byte[] { 1, 2, 3 }, false);
		String type = headers.getFirst("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		String multipart = new String(body, StandardCharsets.UTF_8);
		assertTrue(multipart, multipart.contains("name=\"content\"") && multipart.contains("\r\n\r\n你好 &\r\n")
				&& multipart.contains("filename=") && multipart.contains("\u0001\u0002\u0003")
				&& multipart.endsWith("--" + type.substring(type.indexOf('=') + 1) + "--\r\n"));
		http.post(url, params, null, false);
		assertEquals("content=%E4%BD%A0%E5%A5%BD+%26", new String(body, StandardCharsets.UTF_8));
		http.post(url, new byte[] { 9, 8 });
		assertTrue(Arrays.equals(new byte[] { 9, 8 }, body));
		// a reply other than 200: the checked calls throw, the unchecked ones give null
		try {
			http.get(url + "missing");
			fail();
		} catch (HttpException expected) {
		}
		assertNull(http.post(url + "missing", new byte[] { 1 }));
	}
}
