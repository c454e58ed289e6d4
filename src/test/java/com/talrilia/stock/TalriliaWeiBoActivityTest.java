package com.talrilia.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.talrilia.weibo.JobTest;
import com.talrilia.weibo.R;

import unnamed.StockInfoCache;

/** Each button of the stock interface's test screen, printed or logged under "fund". */
public class TalriliaWeiBoActivityTest extends JobTest {

	private static String fund() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("fund"))
			sb.append(l.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void eachButtonCallsTheStockInterface() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TalriliaWeiBoActivity a = Robolectric.buildActivity(TalriliaWeiBoActivity.class).setup().get();
			assertEquals("数据获取中...", ShadowToast.getTextOfLatestToast());
			waitUntil(() -> out.toString().contains("初始化结束"));
			// no button asks the network on the UI thread: the proxy lookup of each request tells its thread
			ProxySelector proxies = ProxySelector.getDefault();
			List<URI> onUiThread = new CopyOnWriteArrayList<>();
			Thread ui = Thread.currentThread();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					if (Thread.currentThread() == ui)
						onUiThread.add(uri);
					return proxies.select(uri);
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
					proxies.connectFailed(uri, sa, e);
				}
			});
			for (int id : new int[] { R.style.MyCheckBox, R.style.MyCheckBox2, R.style.dialog, R.style.group, R.style.tooldialog,
					R.style.imgdialog, R.style.progressStyle, R.style.UI_SeekBar, R.style.UI_AlertDialog_Text, R.style.myProgressBar,
					R.style.default_edit, R.style.query_edit })
				a.findViewById(id).performClick();
			ProxySelector.setDefault(proxies);
			assertEquals(Collections.emptyList(), onUiThread);
			waitUntil(() -> TalriliaWeiBoActivity.getImageView(a).getDrawable() != null && fund().contains("stockName=浦发银行")
					&& out.toString().split("state=").length == 4 && out.toString().contains("attention=") && out.toString().contains("rr="));
			String printed = out.toString();
			for (String s : new String[] { "1503;招商银行;+11.42;0.12;1.06", "2131;贵州茅台;-208.88;-1.62;-0.77", "state=1;errorInfo=null",
					"state=0;msg=请先登录", "code=1;error=nullattention=0" })
				assertTrue(s, printed.contains(s));
			for (String s : new String[] { "code=002703;name=浙江世宝", "stockCode=sh600000;id=1472;", "1.0$|1$|$|当前已是最新版本",
					"stockCode=600016;followCount=0", "innerCode=2230,2240" })
				assertTrue(s, fund().contains(s));

			// the same name cannot register twice
			a.findViewById(R.style.MyCheckBox2).performClick();
			waitUntil(() -> out.toString().contains("用户名已存在"));

			// an update list without items leaves the entries as they are
			List<String> entries = Arrays.asList("1,1472,600000,PFYH,浦发银行,1");
			assertEquals(entries, new StockInfoCache(a).mergeEntries(entries, Arrays.asList("20121102")));
			assertEquals(entries, new StockInfoCache(a).mergeEntries(entries, Arrays.asList("")));
		} finally {
			System.setOut(stdout);
		}
	}
}
