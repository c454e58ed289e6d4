package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.talrilia.stock.TalriLiaStockInterface;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaApi;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;
import soltezo.talrilia.ui.PullDownListView;
import stubserver.StubServer;

/**
 * What the job tests share: fresh replacement servers as the app's proxy, no log-in left from an
 * earlier test in the app's static state, waiting for the app's network threads, and the taps,
 * reads and screen hand-overs the tests drive the screens with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StubServer server;
	protected Context context;

	/** A 1x1 PNG, for posts with a picture. */
	protected static final byte[] PNG = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	@Before
	public void startServers() {
		server = StubServer.start().useAsProxy();
		context = RuntimeEnvironment.getApplication();
		Talrilia.getInstance().setLogin(null);
		TalriliaStock.clearInstance();
	}

	@After
	public void stopServers() {
		server.stop();
	}

	/** Idles the main looper, where the app's threads answer, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A saved log-in as LoginActivity leaves it (DataBase row, Native uid), restored by the app's own
	 * getLogin; the log-in held before, if any, is dropped first.
	 */
	protected LoginInfo logIn(String name, String pwd) {
		Talrilia.getInstance().setLogin(null);
		LoginInfo l = Talrilia.getInstance().getApi().login(name, pwd);
		new DataBase(context).addLogin("talrilia", String.valueOf(l.getUserid()), name, "", name, pwd, l.getCookie(), "", "1");
		new Native(context).save("user", "uid", String.valueOf(l.getUserid()));
		return Talrilia.getInstance().getLogin(context);
	}

	/** Types a name and password into a log-in screen and taps its log-in button. */
	protected static void logInThere(Activity a, String name, String pwd) {
		type(a, R.id.edit_username, name);
		type(a, R.id.edit_password, pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	/** The watch list on the server of the user with this token. */
	protected static String goods(String cookie) {
		StringBuffer sb = new StringBuffer();
		TalriLiaStockInterface.getIntance().getMyGoods_new(cookie, sb);
		return sb.toString();
	}

	/** The app's own API, as whoever is logged in. */
	protected static TalriliaApi api() {
		return Talrilia.getInstance().getApi();
	}

	/** Clicks the view of this id; its listener's posts run through the main looper. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A button of the latest alert dialog; its listener runs through the main looper. */
	protected static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view of this id in the latest dialog. */
	protected static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The list inside a pull-down list. */
	protected static ListView pullDownList(Activity a, int id) {
		return ((PullDownListView) a.findViewById(id)).getListView();
	}

	/** A tap on row pos: the adapter's own row view goes to the list's item listener. */
	protected static View tapRow(ListView lv, int pos) {
		View v = lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(v, pos, pos);
		return v;
	}

	/** The next screen a started, which must be of class c. */
	protected static Intent nextStarted(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The next screen a started for result, of class c with that request code. */
	protected static Intent nextStartedForResult(Activity a, Class<?> c, int request) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(request, r.requestCode);
		return r.intent;
	}

	/** The last screen started since the last look (started screens stack up app-wide, newest on top). */
	protected static String lastStarted(Activity a) {
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return last == null ? null : last.getComponent().getClassName();
	}

	/** Hands the result the child set back to the parent that started it for a result. */
	protected static void deliverResult(Activity parent, Intent started, Activity child) {
		ShadowActivity c = shadowOf(child);
		shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
	}

	/** The rows (views) of a timeline list that carry an Article, in order. */
	protected static List<View> articleRows(ListView l) {
		List<View> r = new ArrayList<View>();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount() - l.getFooterViewsCount(); i++) {
			View v = ad.getView(i, null, l);
			if (v.getTag() instanceof Article)
				r.add(v);
		}
		return r;
	}

	protected static Article articleAt(ListView l, int i) {
		return (Article) articleRows(l).get(i).getTag();
	}

	/** A timeline screen (SelfActivity), once its list has an adapter. */
	protected static SelfActivity openTimeline(Intent i) {
		SelfActivity s = Robolectric.buildActivity(SelfActivity.class, i).setup().get();
		waitUntil(() -> s.mListView.getAdapter() != null);
		return s;
	}

	protected static Intent timelineIntent(String key, long uid, String uname) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelfActivity.class);
		i.putExtra("key", key);
		i.putExtra("uid", uid);
		i.putExtra("uname", uname);
		i.putExtra("close", true);
		return i;
	}
}
