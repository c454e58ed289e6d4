package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.sdcard.SDCard;
import soltezo.talrilia.storage.Native;
import stubserver.StockServices;

/** The home shell, its badges, update check and rate prompt, settings, reading mode, web pages, the More tab, the service. */
public class HomeJobsTest extends JobTest {

	/** AppSetting is a process-wide singleton: each test starts from (and leaves) the stored defaults. */
	@Before
	@After
	public void freshSettings() throws Exception {
		Field f = AppSetting.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** alice, logged in, whom bob follows and mentions in the seed data: her home with its badges in. */
	private HomeActivity home() {
		logIn("alice", "alice123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.count4layout).getVisibility() == View.VISIBLE);
		return home;
	}

	/** The notification service, started minutes ago, after one of its 10-second rounds. */
	static ServiceController<NotificationTimeService> service(ServiceController<NotificationTimeService> c, int minutes) throws Exception {
		if (c == null)
			c = Robolectric.buildService(NotificationTimeService.class).create();
		Field f = NotificationTimeService.class.getDeclaredField("lastTime");
		f.setAccessible(true);
		f.set(c.get(), new Date(new Date().getTime() - minutes * 60000L));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return c;
	}

	@Test
	public void tabsShowTheirScreensAndBackAsksBeforeLeaving() {
		HomeActivity home = home();
		LocalActivityManager m = home.getLocalActivityManager();
		int[] tabs = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
		String[] screens = { "SelfActivity", "MyStocksActivity", "MessagesActivity", "UserInfoActivity", "MoreActivity" };
		for (int i = 4; i >= 0; i--) {
			click(home, tabs[i]);
			assertEquals(screens[i], m.getCurrentId());
		}
		// tab 0 again: its timeline is built anew
		Activity self = m.getActivity("SelfActivity");
		home.findViewById(R.id.layout1).performClick();
		assertNotSame(self, m.getActivity("SelfActivity"));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void newItemsShowBadgesUntilTheirTabIsOpened() {
		HomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.newicon).getVisibility());
		assertEquals("1", text(home, R.id.txtcount3));
		assertEquals("1", text(home, R.id.txtcount4));
		assertEquals(1, AppVers.getFollower());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(1).sound.toString().endsWith("/" + R.drawable.msgcome));

		home.findViewById(R.id.layout3).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.count3layout).getVisibility());
		home.findViewById(R.id.layout4).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.count4layout).getVisibility());
		home.findViewById(R.id.layout1).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.newicon).getVisibility());
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		Thread.sleep(500);
		waitUntil(() -> true);
		assertNull(ShadowDialog.getLatestDialog());

		Path version = Paths.get(StockServices.class.getResource("/version.txt").toURI());
		String old = new String(Files.readAllBytes(version), "UTF-8");
		try {
			// the package is the reply of the version service itself
			Files.write(version, "9.9$|99$|http://wiapi.stockdata.example/version$|新功能".getBytes("UTF-8"));
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals("新功能", ((TextView) ask.findViewById(R.id.txt)).getText().toString());
			ask.findViewById(R.id.confirmBtn).performClick();
			waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
			Intent install = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("talrilia.apk"));
		} finally {
			Files.write(version, old.getBytes("UTF-8"));
		}
	}

	@Test
	public void ratePromptComesThreeMinutesInUntilToldNotTo() throws Exception {
		HomeActivity home = home();
		ServiceController<NotificationTimeService> c = service(null, 4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("如果用得好，给我们评个五星吧。", shadowOf(d).getMessage().toString());
		// no market app here: the store page opens in the app's own viewer
		shadowOf(home.getApplication()).checkActivities(true);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent next = nextStarted(home, WebViewActivity.class);
		assertTrue(next.getStringExtra("url").startsWith("http://"));
		c.destroy();

		c = service(null, 4);
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("999", new Native(home).get("app", "count"));
		c.destroy();
		ShadowAlertDialog.reset();
		c = service(null, 4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		c.destroy();
	}

	@Test
	public void servicePollsAtTheNoticeTimeSetInSettings() throws Exception {
		HomeActivity home = home();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		new Native(home).save("app", "count", "999");
		View count3 = home.findViewById(R.id.count3layout);
		count3.setVisibility(View.GONE);
		nm.cancelAll();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.soundlayout).performClick();
		// a poll 12 minutes after the last one (every 11 minutes): bob's mention shows again, without sound now
		ServiceController<NotificationTimeService> c = service(null, 12);
		waitUntil(() -> count3.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(nm).getNotification(1));
		// reminders off: no poll
		count3.setVisibility(View.GONE);
		set.findViewById(R.id.msglayout).performClick();
		service(c, 12);
		Thread.sleep(1000);
		waitUntil(() -> true);
		assertEquals(View.GONE, count3.getVisibility());
		set.findViewById(R.id.msglayout).performClick();
		service(c, 12);
		waitUntil(() -> count3.getVisibility() == View.VISIBLE);
		c.destroy();

		// home starts the service unless it is running already
		assertEquals(NotificationTimeService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(home, NotificationTimeService.class);
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(shadowOf(home).getNextStartedService());
	}
	@Test
	public void webPagesOpenFromAPostLinkAndAProfileBlog() {
		logIn("bob", "bob123");
		Article a = api().articlenew("看 http://www.blog.example/a1", null).getArticle();
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("key", a)).setup().get();
		TextView text = (TextView) view.findViewById(R.id.text);
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertTrue(links[0].getURL().equalsIgnoreCase("talrilia://WebViewActivity/?id=http://www.blog.example/a1"));
		links[0].onClick(text);
		Intent page = shadowOf(view).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), view.getPackageManager().resolveActivity(page, 0).activityInfo.name);
		assertEquals("http://www.blog.example/a1", loaded(page));
		assertEquals("https://www.blog.example/a1", loaded(new Intent(Intent.ACTION_VIEW, Uri.parse("talrilia://WebViewActivity/?id=https://www.blog.example/a1"))));

		Intent i = new Intent().putExtra("key", "USER").putExtra("uid", 10001L);
		UserInfoActivity alice = Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
		waitUntil(() -> alice.findViewById(R.id.bloglayout).getVisibility() == View.VISIBLE);
		alice.findViewById(R.id.blog).performClick();
		assertEquals("http://10001.blog.example/", loaded(shadowOf(alice).getNextStartedActivity()));
	}

	private static String loaded(Intent page) {
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		return shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void moreTabRowsOpenTheirScreens() {
		HomeActivity home = home();
		home.findViewById(R.id.layout5).performClick();
		MoreActivity more = (MoreActivity) home.getLocalActivityManager().getActivity("MoreActivity");
		int[] rows = { R.id.setbtn, R.id.zhgllayout, R.id.tczhlayout, R.id.ydlayout, R.id.gclayout, R.id.gfwblayout, R.id.yjfklayout };
		Class<?>[] screens = { SettingActivity.class, AccountSetActivity.class, AccountActivity.class, ViewModelActivity.class,
				SquareActivity.class, SelfActivity.class, WriteActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent next = nextStarted(home, screens[i]);
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
		}
		more.findViewById(R.id.gwpflayout).performClick();
		assertEquals("market://details?id=soltezo.talrilia.com", shadowOf(home).getNextStartedActivity().getDataString());
		more.findViewById(R.id.aboutlayout).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("1.0"));
	}
	/** One detail page opened from the settings screen: its row tapped (0 for none), then its back button. */
	private static SettingDetailActivity detail(SettingActivity set, int layout, int row) {
		set.findViewById(layout).performClick();
		ShadowActivity.IntentForResult f = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(1, f.requestCode);
		SettingDetailActivity d = Robolectric.buildActivity(SettingDetailActivity.class, f.intent).setup().get();
		if (row != 0)
			d.findViewById(row).performClick();
		d.findViewById(R.id.backbtn).performClick();
		deliverResult(set, f.intent, d);
		return d;
	}

	@Test
	public void settingsAreSavedAndTheCacheCleared() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AppSetting setting = AppSetting.getInstance(set);
		detail(set, R.id.fontlayout, R.id.biglayout);
		assertEquals("2", setting.getFontSize());
		assertEquals("大", text(set, R.id.fontsize));
		detail(set, R.id.piclayout, R.id.hlayout);
		assertEquals("高清", text(set, R.id.picqa));
		detail(set, R.id.noticelayout, R.id.push4layout);
		assertEquals("0", setting.getNewFllow());
		// nothing changed: no result
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail(set, R.id.piclayout, 0)).getResultCode());

		set.findViewById(R.id.soundlayout).performClick();
		assertEquals("0", setting.getSoundOpen());
		AppVers.setNotificationChange(false);
		set.findViewById(R.id.msglayout).performClick();
		assertEquals("0", setting.getNoticeTime());
		assertTrue(AppVers.isNotificationChange());

		File cached = new File(SDCard.path + "cache", "a.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1]);
		set.findViewById(R.id.clearlayout).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "清除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void readingModeIsChosenFromTheMoreTab() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.ydlayout).performClick();
		Intent i = shadowOf(more).getNextStartedActivity();
		ViewModelActivity mode = Robolectric.buildActivity(ViewModelActivity.class, i).setup().get();
		assertEquals(View.VISIBLE, mode.findViewById(R.id.modeselect1).getVisibility());
		mode.findViewById(R.id.mode3).performClick();
		assertEquals("3", AppSetting.getInstance(mode).getReadMode());
		mode = Robolectric.buildActivity(ViewModelActivity.class, i).setup().get();
		assertEquals(View.GONE, mode.findViewById(R.id.modeselect1).getVisibility());
		assertEquals(View.VISIBLE, mode.findViewById(R.id.modeselect3).getVisibility());
	}
}
