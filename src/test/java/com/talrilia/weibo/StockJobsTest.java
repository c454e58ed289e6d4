package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.StockTopst;
import soltezo.talrilia.ui.PullDownDragListView;

/** Stock posts, the watch list, stock search, ranking and picking. */
public class StockJobsTest extends JobTest {
	private LoginInfo login;

	/** Leaves no home screen or watch list codes in the app's static state for later tests. */
	@After
	public void forgetStaticState() {
		AppVers.setHomeActivity(null);
		Talrilia.setStockCodes(null);
	}

	/** alice logged in with these inner codes on her watch list. */
	private void watch(String codes) {
		login = logIn("alice", "alice123");
		api().synMyGoods("[{gid:0,gname:'自选股',gsort:0,groupid:0,addcode:'" + codes + "',delcode:''}]", login.getCookie());
	}

	/** The watch list as UserInfoActivity opens it, once its rows have loaded. */
	private ActivityController<MyStocksActivity> myStocks(int rows) {
		ActivityController<MyStocksActivity> c = Robolectric.buildActivity(MyStocksActivity.class, new Intent().putExtra("close", true)).setup();
		waitUntil(() -> rows(watchList(c.get())).split(";").length == rows);
		return c;
	}

	private static ListView watchList(Activity m) {
		return ((PullDownDragListView) m.findViewById(R.id.stock_list)).getListView();
	}

	/** The codes (posts: texts) a list shows, each followed by ";". */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = item(ad, i);
			if (o instanceof Stock)
				sb.append(((Stock) o).getCode()).append(';');
			else if (o instanceof StockTopst)
				sb.append(((StockTopst) o).getCode()).append(';');
			else if (o instanceof Article)
				sb.append(((Article) o).getContent()).append(';');
		}
		return sb.toString();
	}

	private static Object item(Adapter ad, int i) {
		try {
			return ad.getItem(i);
		} catch (IndexOutOfBoundsException e) {
			return null; // the empty watch list's placeholder row
		}
	}

	/** The laid-out row view of a list position. */
	static View row(ListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static View row(ListView list, String code) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Stock && ((Stock) o).getCode().equals(code) || o instanceof StockTopst && ((StockTopst) o).getCode().equals(code))
				return row(list, i);
		}
		throw new AssertionError(code + " not listed");
	}

	static void clickRow(ListView list, String code) {
		View v = row(list, code);
		int p = list.getPositionForView(v);
		list.performItemClick(v, p, list.getItemIdAtPosition(p));
	}

	/** Taps the key pad buttons of these labels. */
	static void keys(View pad, String text) {
		for (char c : text.toCharArray())
			assertTrue(key(pad, String.valueOf(c)));
	}

	private static boolean key(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(label))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (key(((ViewGroup) v).getChildAt(i), label))
				return true;
		return false;
	}

	/** The intent as a device hands it over: parcelled, so no list in its extras is shared. */
	static Intent parcel(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** A home screen registered for the tab refresh marks. */
	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
		AppVers.setHomeActivity(home);
		return home;
	}

	private static boolean marked(HomeActivity home, int tab) {
		return ReflectionHelpers.getField(home, "refreshView" + tab);
	}

	@Test
	public void stockPostsToggleTheWatchList() {
		watch("1472,2318");
		MyStocksActivity m = myStocks(2).get();
		clickRow(watchList(m), "600000");
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals("MyStocksActivity", open.getStringExtra("from"));

		ArticleListActivity a = Robolectric.buildActivity(ArticleListActivity.class, parcel(open)).setup().get();
		waitUntil(() -> rows(pullDownList(a, R.id.self_list)).contains("$600000(浦发银行)"));
		Button toggle = (Button) a.findViewById(R.id.refreshbtn);
		assertEquals("取消自选", toggle.getText().toString());
		toggle.performClick();
		waitUntil(() -> toggle.isEnabled());
		assertEquals("加入自选", toggle.getText().toString());
		assertEquals("2318", goods(login.getCookie()));

		a.findViewById(R.id.writebtn).performClick();
		assertEquals(200, shadowOf(a).getResultCode());
		shadowOf(m).receiveResult(open, 200, parcel(shadowOf(a).getResultIntent()));
		waitUntil(() -> rows(watchList(m)).equals("601318;"));
	}

	@Test
	public void stockLinkInAPostAddsToTheWatchList() {
		watch("2318");
		HomeActivity home = home();
		Article post = api().stock("600000", 20, 1).getArticles().get(0);
		ActivityController<ViewActivity> c = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("key", post).putExtra("from", "SELF")).setup();
		TextView text = (TextView) c.get().findViewById(R.id.text);
		URLSpan link = null;
		for (URLSpan s : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
			if (s.getURL().contains("code=600000"))
				link = s;
		link.onClick(text);
		Intent tap = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		c.newIntent(tap);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加入个股，个股博文", shadowOf(dialog).getTitle().toString());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "加入自选股成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2318,1472", goods(login.getCookie()));
		assertTrue(marked(home, 1));
		assertFalse(marked(home, 2));

		// once on the list, the link only offers the stock's posts
		c.newIntent(tap);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("个股博文", shadowOf(dialog).getTitle().toString());
		pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent posts = nextStarted(c.get(), ArticleListActivity.class);
		assertEquals("600000", posts.getStringExtra("code"));
	}

	@Test
	public void watchListShowsSortsReordersAndDeletes() {
		watch("2318,2131,2185");
		ActivityController<MyStocksActivity> c = myStocks(3);
		MyStocksActivity m = c.get();
		ListView list = watchList(m);
		assertEquals("601318;600519;000001;", rows(list));
		// the price shows without its sign, in red when rising and green when falling; column 3 counts followers
		View rising = row(list, "601318"), falling = row(list, "600519");
		assertEquals("40.35", ((TextView) rising.findViewById(R.id.newprice)).getText().toString());
		assertEquals(Color.rgb(158, 55, 55), ((TextView) rising.findViewById(R.id.newprice)).getCurrentTextColor());
		assertEquals("208.88", ((TextView) falling.findViewById(R.id.newprice)).getText().toString());
		assertEquals(Color.rgb(55, 158, 55), ((TextView) falling.findViewById(R.id.newprice)).getCurrentTextColor());
		assertEquals("-0.77%", ((TextView) falling.findViewById(R.id.increase)).getText().toString());
		assertEquals("1", ((TextView) falling.findViewById(R.id.follow)).getText().toString().trim());
		// quotes are fetched again every 5 s, also after the screen was paused
		c.pause().resume();
		Stock top = (Stock) item(list.getAdapter(), 0);
		top.setCol2("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitUntil(() -> "+40.35".equals(top.getCol2()));

		m.findViewById(R.id.increase).performClick();
		assertEquals("000001;601318;600519;", rows(list));
		m.findViewById(R.id.increase).performClick();
		assertEquals("600519;601318;000001;", rows(list));

		// drag the last row by its handle onto the first; the order outlives the screen and is the name column's order
		View first = row(list, 0), last = row(list, 2);
		View handle = last.findViewById(R.id.drag_list_item_image);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, last.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, first.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, first.getTop() + 10, 0));
		assertEquals("000001;600519;601318;", rows(list));
		c.pause();
		MyStocksActivity again = myStocks(3).get();
		assertEquals("000001;600519;601318;", rows(watchList(again)));
		again.findViewById(R.id.newprice).performClick();
		assertEquals("600519;601318;000001;", rows(watchList(again)));
		again.findViewById(R.id.name).performClick();
		assertEquals("000001;600519;601318;", rows(watchList(again)));

		row(watchList(again), "600519").findViewById(R.id.dellayout).performClick();
		clickInDialog(R.id.delbtn);
		waitUntil(() -> rows(watchList(again)).equals("000001;601318;"));
		assertEquals("2318,2185", goods(login.getCookie()));

		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void searchAndAddAStockWithTheKeyPad() {
		watch("");
		MyStocksActivity m = myStocks(1).get();
		m.findViewById(R.id.querybtn).performClick();
		m.findViewById(R.id.edit_key).requestFocus();
		View pad = m.findViewById(R.id.keyinputlayout);
		assertEquals(View.VISIBLE, pad.getVisibility());
		keys(pad, "600");
		ListView found = pullDownList(m, R.id.stock_sel_list);
		waitUntil(() -> rows(found).startsWith("600000;"));

		row(found, "600000").findViewById(R.id.plus).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1472", goods(login.getCookie()));
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> rows(watchList(m)).equals("600000;"));
		// the first stock on an empty list gets its quotes refreshed every 5 s
		Stock added = (Stock) item(watchList(m).getAdapter(), 0);
		added.setCol2("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitUntil(() -> "+9.62".equals(added.getCol2()));

		// the pad takes six characters at most
		m.findViewById(R.id.querybtn).performClick();
		keys(pad, "600000");
		keys(pad, "1");
		assertEquals("长度不能超过6位", ShadowToast.getTextOfLatestToast());
		assertEquals("600000", text(m, R.id.edit_key));
	}

	@Test
	public void mostFollowedRankingAddsToTheWatchList() {
		watch("2318");
		HomeActivity home = home();
		MyStocksActivity m = myStocks(1).get();
		m.findViewById(R.id.topstbtn).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		StocksTopstActivity s = Robolectric.buildActivity(StocksTopstActivity.class, parcel(open)).setup().get();
		ListView ranking = (ListView) s.findViewById(R.id.stock_query_list);
		waitUntil(() -> rows(ranking).startsWith("601318;600000;"));

		row(ranking, "600000").findViewById(R.id.iconbtn).performClick();
		waitUntil(() -> marked(home, 1));
		assertFalse(marked(home, 2));
		assertEquals("2318,1472", goods(login.getCookie()));
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> s.isFinishing());
		assertEquals(200, shadowOf(s).getResultCode());
		shadowOf(m).receiveResult(open, 200, parcel(shadowOf(s).getResultIntent()));
		waitUntil(() -> rows(watchList(m)).equals("600000;601318;"));
	}

	@Test
	public void squareSearchesTopicsUsersAndStocks() {
		logIn("alice", "alice123");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.gclayout).performClick();
		SquareActivity sq = Robolectric.buildActivity(SquareActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		TextView query = (TextView) sq.findViewById(R.id.edit_key);
		sq.findViewById(R.id.closebtn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(sq).getNextStartedActivity());

		query.requestFocus();
		query.setText("开盘");
		sq.findViewById(R.id.closebtn).performClick();
		Intent topic = nextStarted(sq, SelfActivity.class);
		assertEquals("TRENDS", topic.getStringExtra("key"));
		assertEquals("开盘", topic.getStringExtra("trends"));

		sq.findViewById(R.id.yhbtn).performClick();
		query.setText("bob");
		sq.findViewById(R.id.closebtn).performClick();
		Intent user = nextStarted(sq, UsersSelectActivity.class);
		assertEquals("bob", user.getStringExtra("uname"));

		sq.findViewById(R.id.gpbtn).performClick();
		query.setText("");
		query.performClick();
		keys(sq.findViewById(R.id.keyinputlayout), "600");
		sq.findViewById(R.id.closebtn).performClick();
		Intent stock = nextStarted(sq, StockListActivity.class);
		assertEquals("QUERY", stock.getStringExtra("key"));
		assertEquals("600", stock.getStringExtra("code"));
	}

	@Test
	public void stockSearchResultsOpenTheStockPosts() {
		logIn("alice", "alice123");
		Intent search = new Intent().putExtra("key", "QUERY").putExtra("code", "600").putExtra("from", "SquareActivity");
		StockListActivity s = Robolectric.buildActivity(StockListActivity.class, search).setup().get();
		ListView found = (ListView) s.findViewById(R.id.stock_query_list);
		waitUntil(() -> rows(found).startsWith("600000;600016;"));
		clickRow(found, "600000");
		Intent posts = nextStarted(s, ArticleListActivity.class);
		assertEquals("600000", posts.getStringExtra("code"));
		assertEquals("浦发银行", posts.getStringExtra("name"));

		Robolectric.buildActivity(StockListActivity.class, search.putExtra("code", "999")).setup();
		waitUntil(() -> "无此股票".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pickAStockOrAChartForAPost() {
		logIn("alice", "alice123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WriteActivity w = Robolectric.buildActivity(WriteActivity.class, new Intent().putExtra("key", 0)).setup().get();
		TextView text = (TextView) w.findViewById(R.id.text);

		w.findViewById(R.id.dollarbtn).performClick();
		Intent pick = shadowOf(w).getNextStartedActivity();
		StockSelectActivity s = Robolectric.buildActivity(StockSelectActivity.class, pick).setup().get();
		s.findViewById(R.id.edit_key).requestFocus();
		keys(s.findViewById(R.id.keyinputlayout), "600");
		waitUntil(() -> rows(pullDownList(s, R.id.stock_select_list)).contains("600000;"));
		clickRow(pullDownList(s, R.id.stock_select_list), "600000");
		assertEquals(8, shadowOf(s).getResultCode());
		deliverResult(w, pick, s);
		assertEquals("$浦发银行 ", text.getText().toString());

		w.findViewById(R.id.chartbtn).performClick();
		pick = shadowOf(w).getNextStartedActivity();
		StockSelectActivity c = Robolectric.buildActivity(StockSelectActivity.class, pick).setup().get();
		c.findViewById(R.id.addpic).performClick();
		assertEquals("未获取行情图", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.edit_key).requestFocus();
		keys(c.findViewById(R.id.keyinputlayout), "600");
		waitUntil(() -> rows(pullDownList(c, R.id.stock_select_list)).contains("600000;"));
		clickRow(pullDownList(c, R.id.stock_select_list), "600000");
		waitUntil(() -> c.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		c.findViewById(R.id.addpic).performClick();
		assertEquals(9, shadowOf(c).getResultCode());
		deliverResult(w, pick, c);
		assertEquals(View.VISIBLE, w.findViewById(R.id.pic).getVisibility());
		assertEquals("$浦发银行 $600000", text.getText().toString());
	}
}
