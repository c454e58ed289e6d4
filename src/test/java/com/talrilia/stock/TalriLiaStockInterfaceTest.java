package com.talrilia.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.talrilia.entity.AttentionEntity;
import com.talrilia.entity.AttentionRankResponse;
import com.talrilia.entity.AttentionResponse;
import com.talrilia.entity.MyGoodsManageResponse;
import com.talrilia.entity.MyStockResponse;
import com.talrilia.entity.RegisterRequest;
import com.talrilia.entity.RegisterResponse;
import com.talrilia.entity.RespondResult;
import com.talrilia.entity.SearchStock;
import com.talrilia.entity.SoftUpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the stock SDK through a loopback server that acts as the JVM's HTTP proxy, recording each
 * request and answering by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriLiaStockInterfaceTest {

	/** One recorded request: method, absolute URL, headers and body. */
	static class Seen {
		String method, url, body;
		Headers headers;

		String header(String name) {
			return headers.getFirst(name);
		}
	}

	private HttpServer server;
	private final List<Seen> seen = new ArrayList<Seen>();
	/** URL without query → {body bytes, Last-Modified or null}; unknown URLs get 404. */
	private final Map<String, Object[]> replies = new HashMap<String, Object[]>();
	private TalriLiaStockInterface api;
	private Activity activity;
	private List<Seen> initRequests;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			Seen s = new Seen();
			s.method = ex.getRequestMethod();
			s.url = ex.getRequestURI().toString();
			s.headers = ex.getRequestHeaders();
			s.body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			synchronized (seen) {
				seen.add(s);
			}
			Object[] reply = replies.get(s.url.split("\\?")[0]);
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] body = (byte[]) reply[0];
				if (reply[1] != null) {
					ex.getResponseHeaders().set("Last-Modified", (String) reply[1]);
				}
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a Wi-Fi network, whose type name NetworkState reads
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		api = TalriLiaStockInterface.getIntance();
		api.initialize(activity);
		initRequests = take();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private List<Seen> take() {
		synchronized (seen) {
			List<Seen> list = new ArrayList<Seen>(seen);
			seen.clear();
			return list;
		}
	}

	private Seen only() {
		List<Seen> list = take();
		assertEquals(1, list.size());
		return list.get(0);
	}

	private void reply(String url, byte[] body) {
		replies.put(url, new Object[] { body, null });
	}

	private static byte[] gzipGbk(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes("GBK"));
		out.close();
		return bytes.toByteArray();
	}

	/** Type 1 framing: length, flags, status, then the body. */
	private static byte[] framed(String text) throws Exception {
		byte[] body = text.getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(body.length);
		if (body.length > 0) {
			out.writeInt(0);
			out.writeInt(200);
			out.write(body);
		}
		return bytes.toByteArray();
	}

	private static String codes(List<SearchStock> list) {
		StringBuilder sb = new StringBuilder();
		for (SearchStock s : list) {
			sb.append(s.getInnerCode()).append(':').append(s.getStockCode()).append(':').append(s.getStockName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void masterListTypes12And7_defaultsThenDownloadThenMerge() throws Exception {
		// fresh install: both lists fail (404), so the built-in defaults serve search and lookups
		assertEquals(2, initRequests.size());
		Seen base = initRequests.get(0);
		assertEquals("GET", base.method);
		assertEquals("http://data.wiapi.stockdata.example/goods/original.txt.gz", base.url);
		assertEquals("gzip,deflate", base.header("Accept-Encoding"));
		assertEquals("Mon, 01 Oct 2012 00:20:03 GMT", base.header("If-Modified-Since"));
		assertEquals("http://data.wiapi.stockdata.example/goods/add.txt.gz", initRequests.get(1).url);
		assertNull(initRequests.get(1).header("If-Modified-Since"));
		assertEquals("1503:600036:招商银行", codes(api.searchStock("ZSYH")));
		assertEquals("2131:600519:贵州茅台", codes(api.searchStock("贵州")));
		StringBuffer inner = new StringBuffer();
		assertEquals(1, api.transBatchInteriorCode("600519,000001", inner).getState());
		assertEquals("2131,2185", inner.toString());

		// downloaded base list replaces the defaults; the update adds, replaces and deletes by inner code
		replies.put("http://data.wiapi.stockdata.example/goods/original.txt.gz", new Object[] {
				gzipGbk("1,10,600000,PFYH,浦发银行,1;\n1,11,000001,PAYH,平安银行,1;\n1,12,510050,SZ50,上证50ETF,6"),
				"Thu, 01 Nov 2012 08:00:00 GMT" });
		replies.put("http://data.wiapi.stockdata.example/goods/add.txt.gz", new Object[] {
				gzipGbk("20121102;1,13,600036,ZSYH,招商银行,1;0,11,000001;1,10,600000,PFYH,浦发银行新,1"),
				"Fri, 02 Nov 2012 08:00:00 GMT" });
		api.initialize(activity);
		assertEquals("Mon, 01 Oct 2012 00:20:03 GMT", take().get(0).header("If-Modified-Since"));
		assertEquals("10:600000:浦发银行新", codes(api.searchStock("PFYH")));
		assertEquals("13:600036:招商银行", codes(api.searchStock("600036")));
		assertEquals("", codes(api.searchStock("000001")));
		assertEquals("", codes(api.searchStock("SZ50")));
		assertEquals("", codes(api.searchStock("GZMT")));

		// later starts send back each list's Last-Modified
		api.initialize(activity);
		List<Seen> again = take();
		assertEquals("Thu, 01 Nov 2012 08:00:00 GMT", again.get(0).header("If-Modified-Since"));
		assertEquals("Fri, 02 Nov 2012 08:00:00 GMT", again.get(1).header("If-Modified-Since"));
	}

	@Test
	public void quotesType1_postsInnerCodesAndReadsFramedRows() throws Exception {
		reply("http://quote.wiapi.stockdata.example/bstock/select", framed(
				"2318,x,600028,中国石化,5.10,0.05,0.99%,a,b,c,d,e,f,g,1;"
				+ "2185,x,601318,中国平安,40.00,-0.40,-0.99%,a,b,c,d,e,f,g,2;bad,row;"));
		List<MyStockResponse> list = new ArrayList<MyStockResponse>();
		assertEquals(1, api.getMyStock_new("2318,2185", list).getState());
		Seen s = only();
		assertEquals("POST", s.method);
		assertEquals("code=2318,2185&sort=0&type=1", s.body);
		assertNull(s.header("Cookie"));
		assertEquals(2, list.size());
		MyStockResponse r = list.get(1);
		assertEquals("2185 601318 中国平安 40.00 -0.40 -0.99%", r.getInnerCode() + " " + r.getStock_code() + " "
				+ r.getStock_name() + " " + r.getNewprice() + " " + r.getRise() + " " + r.getMarkUp());

		// a zero-length frame is no data
		reply("http://quote.wiapi.stockdata.example/bstock/select", framed(""));
		RespondResult empty = api.getMyStock_new("2318", new ArrayList());
		assertEquals(0, empty.getState());
		assertEquals("数据为空", empty.getErrorInfo());
	}

	@Test
	public void watchListTypes4To6And3_sendTokenCookieAndGroup() throws Exception {
		reply("http://mymoney.tool.stockdata.example/2012/rest/getgrplist.aspx", ("{\"stockno\":\"2\",\"stockdata\":"
				+ "[{\"gid\":\"0\",\"gname\":\"自选股\",\"gsort\":\"0\",\"groupid\":\"5001\",\"code\":[\"2318\",2185]}]}").getBytes("UTF-8"));
		StringBuffer codes = new StringBuffer();
		assertEquals(1, api.getMyGoods_new("tok1", codes).getState());
		Seen s = only();
		assertEquals("GET", s.method);
		assertEquals("http://mymoney.tool.stockdata.example/2012/rest/getgrplist.aspx?groupid=0", s.url);
		assertEquals("usertoken=tok1", s.header("Cookie"));
		assertEquals("2318,2185", codes.toString());
		assertEquals("5001", TalriLiaStockInterface.groupid);

		reply("http://mymoney.tool.stockdata.example/2012/rest/syngrplist.aspx", "{\"success\":\"1\",\"message\":\"\"}".getBytes("GBK"));
		assertEquals(1, api.addMyGoods_new("tok1", "1503").getState());
		s = only();
		assertEquals("POST", s.method);
		assertEquals("usertoken=tok1", s.header("Cookie"));
		assertEquals("stockdata=[{gid:0,gname:'自选股',gsort:0,groupid:5001,addcode:'1503',delcode:''}]", s.body);

		reply("http://mymoney.tool.stockdata.example/2012/rest/syngrplist.aspx", "{\"success\":0,\"message\":\"代码不存在\"}".getBytes("GBK"));
		MyGoodsManageResponse del = api.delMyGoods_new("tok1", "2318");
		assertEquals("stockdata=[{gid:0,gname:'自选股',gsort:0,groupid:5001,addcode:'',delcode:'2318'}]", only().body);
		assertEquals(0, del.getState());
		assertEquals("代码不存在", del.getErrorInfo());

		// the old variant turns the group's codes into short codes through type 3
		reply("http://wiapi.stockdata.example/stock/transcode.php", "{\"2318\":\"2318.sh\",\"2185\":\"2185.sh\"}".getBytes("UTF-8"));
		codes.setLength(0);
		assertEquals(1, api.getMyGoods("tok1", codes).getState());
		assertEquals("http://wiapi.stockdata.example/stock/transcode.php?t=2&c=2318,2185", take().get(1).url);
		assertEquals("2318,2185", codes.toString());
	}

	@Test
	public void registerType2_encodesNameAndMapsState() throws Exception {
		RegisterRequest req = new RegisterRequest();
		req.setUsername("张三");
		req.setPassword("pw1");
		req.setEmail("a@b.example");
		req.setMobile("13800000000");
		reply("http://reg.stockdata.example/stockclient/mobilereg.aspx",
				"<r><state>200</state><userid>10001</userid><usertoken>t</usertoken></r>".getBytes("UTF-8"));
		assertEquals(1, api.register(req).getState());
		assertEquals("http://reg.stockdata.example/stockclient/mobilereg.aspx"
				+ "?username=%D5%C5%C8%FD&password=pw1&email=a@b.example&mobile=13800000000", only().url);

		reply("http://reg.stockdata.example/stockclient/mobilereg.aspx", "<r><state>105</state></r>".getBytes("UTF-8"));
		RegisterResponse taken = api.register(req);
		assertEquals(0, taken.getState());
		assertEquals("用户名已存在，请更换用户名", taken.getErrorInfo());
	}

	@Test
	public void rankAndFollowCountsTypes9_11_8() throws Exception {
		reply("http://mymoney.tool.stockdata.example/2012/interFace/StockRank.aspx", ("<r><stockItem><stockCode>600036.sh</stockCode>"
				+ "<id>1</id><totalFollowCount>99</totalFollowCount><lastesFollowCount>3</lastesFollowCount><Code>600036</Code>"
				+ "<stockName>招商银行</stockName><stockMarket>sh</stockMarket><stockType>1</stockType><stockLink/>"
				+ "<price>30.10</price><priceUpDown>0.10</priceUpDown><priceUpDownRate>0.33%</priceUpDownRate></stockItem>"
				+ "<stockItem><Code>000001</Code><stockName>平安银行</stockName></stockItem></r>").getBytes("GBK"));
		List<AttentionRankResponse> rank = new ArrayList<AttentionRankResponse>();
		assertEquals(1, api.getAttentionRank(rank).getState());
		assertEquals("http://mymoney.tool.stockdata.example/2012/interFace/StockRank.aspx?ranktype=totalfollow", only().url);
		assertEquals(2, rank.size());
		AttentionRankResponse r = rank.get(0);
		assertEquals("600036 招商银行 99 3 1 30.10 0.33%", r.getCode() + " " + r.getStockName() + " " + r.getTotalFollowCount()
				+ " " + r.getLastesFollowCount() + " " + r.getStockType() + " " + r.getPrice() + " " + r.getPriceUpDownRate());
		assertEquals("平安银行", rank.get(1).getStockName());

		reply("http://mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx",
				"<r><Data><StockCode>2318</StockCode><FollowCount>12</FollowCount></Data><Data><FollowCount></FollowCount></Data></r>".getBytes("UTF-8"));
		List<AttentionEntity> counts = new ArrayList<AttentionEntity>();
		assertEquals(1, api.getBatchStockAttention_new("2318,2185", counts).getState());
		assertEquals("http://mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx?innercode=2318,2185", only().url);
		assertEquals(2, counts.size());
		assertEquals("12", counts.get(0).getFollowCount());
		assertEquals("", counts.get(1).getFollowCount());

		// type 8 prefixes the code by market and rejects other codes before sending
		reply("http://mymoney.stockdata.example/istock/interface/stockfollowcount.aspx", "<r><FollowCount>7</FollowCount></r>".getBytes("UTF-8"));
		AttentionResponse one = api.getStockAttention("600036");
		assertEquals("http://mymoney.stockdata.example/istock/interface/stockfollowcount.aspx?stockCode=20600036", only().url);
		assertEquals("7", one.getAttention());
		assertEquals(0, api.getStockAttention("123456").getState());
		assertTrue(take().isEmpty());
	}

	@Test
	public void updateCheckType10_readsTextOrFails() throws Exception {
		reply("http://wiapi.stockdata.example/version", "2.1$|21$|http://a.example/a.apk$|notes".getBytes("UTF-8"));
		SoftUpdateResponse info = api.getSoftUpdateInfo("1021");
		assertEquals("http://wiapi.stockdata.example/version?pid=1021", only().url);
		assertEquals(1, info.getState());
		assertEquals("2.1$|21$|http://a.example/a.apk$|notes", info.getUpdateInfo());

		replies.clear();
		SoftUpdateResponse failed = api.getSoftUpdateInfo("1021");
		assertEquals(0, failed.getState());
		assertEquals("数据为空", failed.getErrorInfo());
	}
}
