package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

/** Log-in, partner log-in, registration, lost password, restore, guest lists. */
public class LogInJobsTest extends JobTest {

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void passwordLogIn() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		logInThere(login, "", "x");
		assertEquals(context.getString(R.string.login_user_null), ((EditText) login.findViewById(R.id.edit_username)).getError().toString());
		logInThere(login, "alice", "wrong");
		waitUntil(() -> "登录失败请检查用户名或者密码！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Talrilia.getInstance().getLogin());

		logInThere(login, "alice", "alice123");
		waitUntil(login::isFinishing);
		LoginInfo l = Talrilia.getInstance().getLogin();
		assertEquals("alice", l.getUsername());
		assertEquals(String.valueOf(l.getUserid()), new Native(context).get("user", "uid"));
		assertEquals("alice123", new DataBase(context).haveLogin(String.valueOf(l.getUserid())).getUserpwd());
		assertEquals(HomeActivity.class.getName(), lastStarted(login));
	}

	@Test
	public void partnerTokenLogInAfterAnotherAccount() {
		// AccountActivity's "add" leaves alice's stock client behind and opens LoginActivity
		LoginInfo alice = logIn("alice", "alice123");
		LoginActivity login = open(LoginActivity.class, new Intent());
		TalriliaStock old = TalriliaStock.getInstance(login, alice.getCookie());
		login.findViewById(R.id.btn_hzzh).performClick();
		OtherAccountActivity other = open(OtherAccountActivity.class, nextStartedForResult(login, OtherAccountActivity.class, 15));
		other.findViewById(R.id.sinalayout).performClick();
		Intent page = nextStartedForResult(other, WebViewForLonginActivity.class, 5);
		assertTrue(page.getStringExtra("url").contains("bindsina.aspx"));
		WebViewForLonginActivity web = open(WebViewForLonginActivity.class, page);

		// the bound page gives no name or password, only bob's token cookie
		String token = api().login("bob", "bob123").getCookie();
		WebViewForLonginActivity.JavaScriptInterface js = (WebViewForLonginActivity.JavaScriptInterface) shadowOf(
				(WebView) web.findViewById(R.id.web)).getJavascriptInterface("Methods");
		js.getUserAndPwd("", "", "", "");
		js.getCookie("a=1; userToken=" + token);
		assertEquals(5, shadowOf(web).getResultCode());
		deliverResult(other, page, web);
		waitUntil(other::isFinishing);
		assertEquals(HomeActivity.class.getName(), lastStarted(other));
		LoginInfo bob = Talrilia.getInstance().getLogin();
		assertTrue(bob.isUseToken());
		assertEquals("bob", bob.getUsername());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(old, TalriliaStock.getInstance(other, bob.getCookie()));

		// a new start restores bob
		Talrilia.getInstance().setLogin(null);
		assertEquals(bob.getUserid(), Talrilia.getInstance().getLogin(context).getUserid());
	}

	@Test
	public void registerOnTheWebFormThenLogIn() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_reg).performClick();
		Intent form = nextStartedForResult(login, RegisterWebActivity.class, 12);
		RegisterWebActivity reg = open(RegisterWebActivity.class, form);
		// the page has registered carol and hands her name over
		((RegisterWebActivity) shadowOf((WebView) reg.findViewById(R.id.webview)).getJavascriptInterface("javatojs")).RegDialog("carol");
		assertTrue(reg.isFinishing());
		assertEquals(12, shadowOf(reg).getResultCode());
		deliverResult(login, form, reg);
		assertEquals("carol", text(login, R.id.edit_username));

		logInThere(login, "carol", "carol123");
		waitUntil(login::isFinishing);
		// a new user starts with the two default stocks on the watch list
		assertTrue(Talrilia.getStockCodes().contains("2318"));
		assertTrue(Talrilia.getStockCodes().contains("2185"));

		// registered from a guest list's dialog, the page opens the log-in screen itself
		RegisterWebActivity guest = open(RegisterWebActivity.class, new Intent().putExtra("from", "SelfActivity"));
		((RegisterWebActivity) shadowOf((WebView) guest.findViewById(R.id.webview)).getJavascriptInterface("javatojs")).RegDialog("张三");
		LoginActivity second = open(LoginActivity.class, nextStarted(guest, LoginActivity.class));
		logInThere(second, "张三", "zhang123");
		waitUntil(second::isFinishing);
		assertEquals("2318,2185", goods(Talrilia.getInstance().getLogin().getCookie()));
	}

	@Test
	public void registerWithTheAppsForm() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		type(reg, R.id.username, "dave01");
		type(reg, R.id.password, "dave123");
		type(reg, R.id.password2, "dave124");
		type(reg, R.id.mobile, "13800000009");
		type(reg, R.id.email, "dave@example.com");
		reg.findViewById(R.id.btn_post).performClick();
		assertEquals("确认密码不正确！", ((EditText) reg.findViewById(R.id.password2)).getError().toString());

		type(reg, R.id.password2, "dave123");
		reg.findViewById(R.id.btn_post).performClick();
		waitUntil(reg::isFinishing);
		assertEquals(12, shadowOf(reg).getResultCode());
		RegisterInfo info = (RegisterInfo) shadowOf(reg).getResultIntent().getSerializableExtra("key");
		assertEquals("dave01", info.getUserName());
		assertEquals(1, api().login("dave01", "dave123").getError());
	}

	@Test
	public void forgotPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_wjmm).performClick();
		GetPwdWebActivity pwd = open(GetPwdWebActivity.class, nextStartedForResult(login, GetPwdWebActivity.class, 13));
		TextView info = (TextView) pwd.findViewById(R.id.infotv);
		type(pwd, R.id.email, "nobody");
		pwd.findViewById(R.id.btn_post).performClick();
		waitUntil(() -> info.getText().length() > 0);
		assertEquals("用户不存在", info.getText().toString());

		type(pwd, R.id.email, "alice");
		pwd.findViewById(R.id.btn_post).performClick();
		waitUntil(() -> info.getText().toString().contains("alice@example.com"));
	}

	@Test
	public void restoreTheSavedSession() throws Exception {
		LoginInfo alice = logIn("alice", "alice123");
		Talrilia.getInstance().setLogin(null);
		assertEquals(HomeActivity.class, AppStart.launch(false).getClass());
		assertEquals(alice.getUserid(), Talrilia.getInstance().getLogin().getUserid());

		// the password was changed elsewhere: the start asks for a log-in
		Talrilia.getInstance().setLogin(null);
		DataBase db = new DataBase(context);
		db.delLogin(String.valueOf(alice.getUserid()));
		db.addLogin("talrilia", String.valueOf(alice.getUserid()), "alice", "", "alice", "old123", alice.getCookie(), "", "1");
		assertEquals(LoginActivity.class, AppStart.launch(false).getClass());
		assertNull(Talrilia.getInstance().getLogin());
	}

	@Test
	public void guestListThenLogInReturnsHome() {
		LoginActivity first = open(LoginActivity.class, new Intent());
		first.findViewById(R.id.zbjplayout).performClick();
		Intent list = nextStartedForResult(first, SelfActivity.class, 13);
		SelfActivity self = open(SelfActivity.class, list);
		ListView lv = pullDownList(self, R.id.self_list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 1, 0);
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.replybtn);
		assertEquals("登录", ((TextView) dialog).getText().toString());
		dialog.performClick();
		Intent toLogin = shadowOf(self).getNextStartedActivity();
		assertEquals("SelfActivity", toLogin.getStringExtra("from"));

		LoginActivity second = open(LoginActivity.class, toLogin);
		lastStarted(second);
		logInThere(second, "alice", "alice123");
		waitUntil(second::isFinishing);
		assertNull(lastStarted(second));
		self.findViewById(R.id.writebtn).performClick();
		assertEquals(13, shadowOf(self).getResultCode());
		deliverResult(first, list, self);
		assertTrue(first.isFinishing());
		assertEquals(HomeActivity.class.getName(), lastStarted(first));
		assertNotNull(Talrilia.getInstance().getLogin());
	}
}
