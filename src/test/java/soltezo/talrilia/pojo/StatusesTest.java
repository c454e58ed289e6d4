package soltezo.talrilia.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soltezo.talrilia.http.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {

	private static final String OK = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><status><is_success>1</is_success>"
			+ "<has_record>1</has_record><status_code>REQUST_SUCCESS</status_code><record_count>2</record_count></status>"
			+ "<data><articles><article><id>7</id><url></url><time>2012-05-01T10:00:00</time><user_id>000123</user_id></article>"
			+ "<article><id>8</id></article></articles></data></result>";
	private static final String FAILED = "<result><status><is_success>0</is_success><has_record>0</has_record>"
			+ "<status_code>WARNING_USER_NOT_LOGIN</status_code><record_count>0</record_count></status><data><articles/></data></result>";

	@Test
	public void statusBlockAndList() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] reply = (ex.getRequestURI().getPath().equals("/ok") ? OK : FAILED).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Statuses ok = new Statuses(new HttpClient().get(url + "ok"));
			assertEquals(1, ok.getIs_success());
			assertEquals("REQUST_SUCCESS", ok.getStatus_code());
			assertEquals(2, ok.getRecord_count());
			assertEquals(2, ok.getArticles().size());
			assertEquals(7, ok.getArticles().get(0).getId());
			assertEquals("000123", ok.getArticles().get(0).getUser_id());
			assertEquals(8, ok.getArticles().get(1).getId());

			Statuses failed = new Statuses(new HttpClient().get(url + "failed"));
			assertEquals(0, failed.getIs_success());
			assertEquals("WARNING_USER_NOT_LOGIN", failed.getStatus_code());
			assertNull(failed.getArticles());
		} finally {
			server.stop(0);
		}
	}
}
