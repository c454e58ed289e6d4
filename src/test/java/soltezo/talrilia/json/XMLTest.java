package soltezo.talrilia.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLTest {

	@Test
	public void shapesOfTheReply() throws Exception {
		JSONObject json = XML.toJSONObject("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result><data>"
				+ "<stocks><stock><code>000001</code></stock></stocks>"
				+ "<users><user><id>1</id></user><user><id>2</id></user></users>"
				+ "<articles/><content><![CDATA[<a href=\"x\">$A$</a>]]> &amp; &lt;b&gt;</content>"
				+ "</data></result>");
		assertEquals(1, json.length());
		JSONObject data = json.getJSONObject("result").getJSONObject("data");
		// a single element is an object: getJSONArray throws and the callers fall back
		JSONObject stocks = data.getJSONObject("stocks");
		try {
			stocks.getJSONArray("stock");
			fail();
		} catch (JSONException expected) {
		}
		assertEquals("000001", stocks.getJSONObject("stock").getString("code"));
		JSONArray users = data.getJSONObject("users").getJSONArray("user");
		assertEquals(2, users.length());
		assertEquals(1, users.getJSONObject(0).getInt("id"));
		assertEquals(2, users.getJSONObject(1).getLong("id"));
		assertEquals("", data.getString("articles"));
		assertEquals("<a href=\"x\">$A$</a> & <b>", data.getString("content"));
	}

	@Test
	public void malformedTextThrows() {
		for (String bad : new String[] { "", "not xml", "<result><a></result>", "<result>", "<a/><b/>" }) {
			try {
				XML.toJSONObject(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}
}
