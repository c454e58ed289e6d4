package soltezo.talrilia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.talrilia.stock.TalriLiaStockInterface;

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

import soltezo.talrilia.pojo.Attention;
import soltezo.talrilia.pojo.AttentionRank;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.SoftUpdateInfo;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.StockTopst;
import soltezo.talrilia.pojo.Stocks;

/**
 * Drives the stock library (StockLib → TalriLiaStockInterface → unnamed.*) through a loopback
 * server that acts as the JVM's HTTP proxy, recording each request and answering by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class StockLibTest {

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
	/** URL without query → {body bytes, Last-Modified or null}; other URLs get 404. */
	private final Map<String, Object[]> replies = new HashMap<String, Object[]>();
	private Activity activity;
	private StockLib lib;
	/** The first call's search for "000001" on the built-in list, and the requests it made. */
	private Stocks defaults;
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
				ex.sendResponseHeaders(200, body.length);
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
		lib = new StockLib(activity, "tok1");
		defaults = lib.searchStock("000001");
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

	private void reply(String url, String text, String charset) throws Exception {
		replies.put(url, new Object[] { text.getBytes(charset), null });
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

	private static String stocks(Stocks stocks) {
		StringBuilder sb = new StringBuilder();
		for (Stock s : stocks.getStocks()) {
			sb.append(s.getStockid()).append(':').append(s.getCode()).append(':').append(s.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void masterListTypes12And7_defaultsThenDownloadThenMerge() throws Exception {
		// fresh install: both lists fail (404), so the built-in list serves search and lookups
		assertEquals(2, initRequests.size());
		Seen base = initRequests.get(0);
		assertEquals("GET", base.method);
		assertEquals("http://data.wiapi.stockdata.example/goods/original.txt.gz", base.url);
		assertEquals("gzip,deflate", base.header("Accept-Encoding"));
		assertEquals("Mon, 01 Oct 2012 00:20:03 GMT", base.header("If-Modified-Since"));
		assertEquals("http://data.wiapi.stockdata.example/goods/add.txt.gz", initRequests.get(1).url);
		assertNull(initRequests.get(1).header("If-Modified-Since"));
		// the index I000001 also matches but is hidden
		assertEquals("2185:000001:平安银行", stocks(defaults));
		assertEquals("1503:600036:招商银行", stocks(lib.searchStock("ZSYH")));
		assertEquals("2131:600519:贵州茅台", stocks(lib.searchStock("贵州")));
		assertEquals("2131,2185", lib.transBatchInteriorCode("600519,000001").getCodes().toString());

		// a downloaded base list replaces the built-in one; the update adds, replaces and deletes by inner code
		replies.put("http://data.wiapi.stockdata.example/goods/original.txt.gz", new Object[] {
				gzipGbk("1,10,600000,PFYH,浦发银行,1;\n1,11,000001,PAYH,平安银行,1;\n1,12,510050,SZ50,上证50ETF,6"),
				"Thu, 01 Nov 2012 08:00:00 GMT" });
		replies.put("http://data.wiapi.stockdata.example/goods/add.txt.gz", new Object[] {
				gzipGbk("20121102;1,13,600036,ZSYH,招商银行,1;0,11,000001;1,10,600000,PFYH,浦发银行新,1"),
				"Fri, 02 Nov 2012 08:00:00 GMT" });
		lib = new StockLib(activity, "tok1");
		assertEquals("10:600000:浦发银行新", stocks(lib.searchStock("PFYH")));
		assertEquals("Mon, 01 Oct 2012 00:20:03 GMT", take().get(0).header("If-Modified-Since"));
		assertEquals("13:600036:招商银行", stocks(lib.searchStock("600036")));
		assertEquals("", stocks(lib.searchStock("000001")));
		assertEquals("", stocks(lib.searchStock("SZ50")));
		assertEquals("", stocks(lib.searchStock("GZMT")));

		// later starts send back each list's Last-Modified
		new StockLib(activity, "tok1").searchStock("PFYH");
		List<Seen> again = take();
		assertEquals("Thu, 01 Nov 2012 08:00:00 GMT", again.get(0).header("If-Modified-Since"));
		assertEquals("Fri, 02 Nov 2012 08:00:00 GMT", again.get(1).header("If-Modified-Since"));
	}

	@Test
	public void quotesType1_postsInnerCodesAndReadsFramedRows() throws Exception {
		replies.put("http://quote.wiapi.stockdata.example/bstock/select", new Object[] { framed(
				"2318,x,601318,中国平安,40.35,0.55,1.38%,a,b,c,d,e,f,g,1;"
				+ "2185,x,000001,平安银行,14.52,0.32,2.25%,a,b,c,d,e,f,g,2;bad,row;"), null });
		Stocks quotes = lib.getMyStock("2318,2185");
		Seen s = only();
		assertEquals("POST", s.method);
		assertEquals("code=2318,2185&sort=0&type=1", s.body);
		assertNull(s.header("Cookie"));
		assertEquals(1, quotes.getIs_success());
		assertEquals("2318:601318:中国平安 2185:000001:平安银行", stocks(quotes));
		Stock second = quotes.getStocks().get(1);
		assertEquals("2.25% 14.52", second.getCol1() + " " + second.getCol2());

		// a zero-length frame is no data
		replies.put("http://quote.wiapi.stockdata.example/bstock/select", new Object[] { framed(""), null });
		Stocks empty = lib.getMyStock("2318");
		assertEquals(0, empty.getIs_success());
		assertEquals("数据为空", empty.getStatus_code());
	}

	@Test
	public void watchListTypes4To6And3_sendTokenCookieAndGroup() throws Exception {
		reply("http://mymoney.tool.stockdata.example/2012/rest/getgrplist.aspx", "{\"stockno\":\"2\",\"stockdata\":"
				+ "[{\"gid\":\"0\",\"gname\":\"自选股\",\"gsort\":\"0\",\"groupid\":\"5001\",\"code\":[\"2318\",2185]}]}", "UTF-8");
		// through the asynchronous facade, whose callback runs on the main looper
		final Goods[] loaded = new Goods[1];
		TalriliaStock.getInstance(activity, "tok1", true).getMyGoods(new TalriliaStock.GoodsCallback() {
			public void Loaded(Goods gds) {
				loaded[0] = gds;
			}
		});
		for (long end = System.currentTimeMillis() + 10000; loaded[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<Seen> requests = take();
		Seen s = requests.get(requests.size() - 1);
		assertEquals("GET", s.method);
		assertEquals("http://mymoney.tool.stockdata.example/2012/rest/getgrplist.aspx?groupid=0", s.url);
		assertEquals("usertoken=tok1", s.header("Cookie"));
		assertEquals("[2318, 2185]", loaded[0].getCodes().toString());
		assertEquals("5001", TalriLiaStockInterface.groupid);

		reply("http://mymoney.tool.stockdata.example/2012/rest/syngrplist.aspx", "{\"success\":\"1\",\"message\":\"\"}", "GBK");
		assertEquals(1, lib.addMyGoods("1503").getIs_success());
		s = only();
		assertEquals("POST", s.method);
		assertEquals("usertoken=tok1", s.header("Cookie"));
		assertEquals("stockdata=[{gid:0,gname:'自选股',gsort:0,groupid:5001,addcode:'1503',delcode:''}]", s.body);

		reply("http://mymoney.tool.stockdata.example/2012/rest/syngrplist.aspx", "{\"success\":0,\"message\":\"代码不存在\"}", "GBK");
		Result del = lib.delMyGoods("2318");
		assertEquals("stockdata=[{gid:0,gname:'自选股',gsort:0,groupid:5001,addcode:'',delcode:'2318'}]", only().body);
		assertEquals(0, del.getIs_success());
		assertEquals("代码不存在", del.getStatus_code());

		// the old variant turns the group's inner codes into stock codes through type 3, then quotes them
		reply("http://wiapi.stockdata.example/stock/transcode.php", "{\"2318\":\"601318.sh\",\"2185\":\"000001.sz\"}", "UTF-8");
		lib.getMyStock();
		requests = take();
		assertEquals("http://wiapi.stockdata.example/stock/transcode.php?t=2&c=2318,2185", requests.get(1).url);
		assertEquals("code=2318,2185&sort=0&type=1", requests.get(2).body);
	}

	@Test
	public void registerType2_encodesNameAndMapsState() throws Exception {
		reply("http://reg.stockdata.example/stockclient/mobilereg.aspx", "<r><state>200</state><userid>10001</userid><usertoken>t</usertoken></r>", "UTF-8");
		RegisterInfo ok = lib.register("a@b.example", "13800000000", "张三", "pw1");
		assertEquals("http://reg.stockdata.example/stockclient/mobilereg.aspx"
				+ "?username=%D5%C5%C8%FD&password=pw1&email=a@b.example&mobile=13800000000", only().url);
		assertEquals(1, ok.getIs_success());
		assertEquals("张三", ok.getUserName());

		reply("http://reg.stockdata.example/stockclient/mobilereg.aspx", "<r><state>105</state></r>", "UTF-8");
		RegisterInfo taken = lib.register("a@b.example", "13800000000", "张三", "pw1");
		assertEquals(0, taken.getIs_success());
		assertEquals("用户名已存在，请更换用户名", taken.getStatus_code());
	}

	@Test
	public void rankAndFollowCountsTypes9_11_8() throws Exception {
		// only shares with a listed six-digit code stay, each given its inner code from the local list
		reply("http://mymoney.tool.stockdata.example/2012/interFace/StockRank.aspx", "<r><stockItem><stockCode>600036.sh</stockCode>"
				+ "<id>1</id><totalFollowCount>99</totalFollowCount><lastesFollowCount>3</lastesFollowCount><Code>600036</Code>"
				+ "<stockName>招商银行</stockName><stockMarket>sh</stockMarket><stockType>1</stockType><stockLink/>"
				+ "<price>11.42</price><priceUpDown>0.12</priceUpDown><priceUpDownRate>1.06%</priceUpDownRate></stockItem>"
				+ "<stockItem><Code>510050</Code><stockName>上证50ETF</stockName><stockType>1</stockType></stockItem>"
				+ "<stockItem><Code>000001</Code><stockName>上证指数</stockName><stockType>2</stockType></stockItem></r>", "GBK");
		AttentionRank rank = lib.getAttentionRank();
		assertEquals("http://mymoney.tool.stockdata.example/2012/interFace/StockRank.aspx?ranktype=totalfollow", only().url);
		assertEquals(1, rank.getList().size());
		StockTopst top = rank.getList().get(0);
		assertEquals("1503 600036 招商银行 99 11.42 1.06%", top.getStockid() + " " + top.getCode() + " " + top.getStockName()
				+ " " + top.getFllowCount() + " " + top.getPrice() + " " + top.getPriceUpDownRate());

		// follow counts pair with the requested inner codes by position
		reply("http://mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx",
				"<r><Data><StockCode>x</StockCode><FollowCount>12</FollowCount></Data><Data><FollowCount></FollowCount></Data></r>", "UTF-8");
		List<Attention> counts = lib.getStockAttentions("2318,2185");
		assertEquals("http://mymoney.tool.stockdata.example/2012/interface/stockfollowcount.aspx?innercode=2318,2185", only().url);
		assertEquals(2, counts.size());
		assertEquals("2318=12 2185=", counts.get(0).getCode() + "=" + counts.get(0).getAttention() + " "
				+ counts.get(1).getCode() + "=" + counts.get(1).getAttention());

		// type 8 prefixes the code by market and rejects other codes before sending
		reply("http://mymoney.stockdata.example/istock/interface/stockfollowcount.aspx", "<r><FollowCount>7</FollowCount></r>", "UTF-8");
		assertEquals("7", lib.getStockAttention("600036").getAttention());
		assertEquals("http://mymoney.stockdata.example/istock/interface/stockfollowcount.aspx?stockCode=20600036", only().url);
		assertEquals("股票代码错误", lib.getStockAttention("123456").getStatus_code());
		assertTrue(take().isEmpty());
	}

	@Test
	public void updateCheckType10_splitsTextOrFails() throws Exception {
		reply("http://wiapi.stockdata.example/version", "2.1$|21$|http://a.example/a.apk$|notes", "UTF-8");
		SoftUpdateInfo info = lib.getSoftUpdateInfo("1021");
		assertEquals("http://wiapi.stockdata.example/version?pid=1021", only().url);
		assertEquals(1, info.getStatus());
		assertEquals("2.1 http://a.example/a.apk notes", info.getVersionName() + " " + info.getUrl() + " " + info.getInfo());

		reply("http://wiapi.stockdata.example/version", "2.1$|21", "UTF-8");
		SoftUpdateInfo bad = lib.getSoftUpdateInfo("1021");
		assertEquals(0, bad.getStatus());
		assertNull(bad.getVersionName());
	}
}
