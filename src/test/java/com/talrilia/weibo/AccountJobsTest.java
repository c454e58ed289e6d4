package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

/** Account management and saved accounts, opened from MoreActivity (Home tab 5). */
public class AccountJobsTest extends JobTest {

	private MoreActivity more;
	private Intent opened;

	/** MoreActivity's row opens the screen for result 5. */
	private <T extends Activity> T openFromMore(Class<T> c, int row) {
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(row).performClick();
		opened = nextStartedForResult(more, c, 5);
		return Robolectric.buildActivity(c, opened).setup().get();
	}

	/** The screen's result 5 reaches MoreActivity, which opens what the key calls for. */
	private String backToMore(Activity a, String key) {
		assertTrue(a.isFinishing());
		assertEquals(5, shadowOf(a).getResultCode());
		assertEquals(key, shadowOf(a).getResultIntent().getStringExtra("key"));
		lastStarted(more);
		deliverResult(more, opened, a);
		return lastStarted(more);
	}

	private static View cell(AccountActivity a, int i, int id) {
		return ((LinearLayout) a.findViewById(R.id.userlist)).getChildAt(i).findViewById(id);
	}

	@Test
	public void logInFromAccountManagement() {
		AccountSetActivity set = openFromMore(AccountSetActivity.class, R.id.zhgllayout);
		assertEquals("账号管理", text(set, R.id.bartitle));
		type(set, R.id.edit_username, "bob");
		type(set, R.id.edit_password, "bob12");
		set.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "登录失败请检查用户名或者密码！".equals(ShadowToast.getTextOfLatestToast()));

		type(set, R.id.edit_password, "bob123");
		set.findViewById(R.id.btn_login).performClick();
		waitUntil(set::isFinishing);
		assertEquals(HomeActivity.class.getName(), lastStarted(set));
		LoginInfo bob = Talrilia.getInstance().getLogin();
		assertEquals("bob", bob.getUsername());
		assertEquals(String.valueOf(bob.getUserid()), new Native(context).get("user", "uid"));
	}

	@Test
	public void logOut() {
		LoginInfo alice = logIn("alice", "alice123");
		AccountSetActivity set = openFromMore(AccountSetActivity.class, R.id.zhgllayout);
		set.findViewById(R.id.loginoutbtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销吗？", shadowOf(confirm).getMessage().toString());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), backToMore(set, "login"));
		assertNull(Talrilia.getInstance().getLogin());
		assertNull(new DataBase(context).haveLogin(String.valueOf(alice.getUserid())));
		assertNull(Talrilia.getInstance().getLogin(context));
	}

	@Test
	public void switchDeleteAndAddSavedAccounts() {
		LoginInfo bob = logIn("bob", "bob123");
		LoginInfo alice = logIn("alice", "alice123");
		AccountActivity accounts = openFromMore(AccountActivity.class, R.id.tczhlayout);
		TalriliaStock old = TalriliaStock.getInstance(accounts, alice.getCookie());
		assertEquals(View.GONE, cell(accounts, 0, R.id.sel).getVisibility());
		assertEquals(View.VISIBLE, cell(accounts, 1, R.id.sel).getVisibility());

		// switch to bob: Home starts again on bob's stock client
		cell(accounts, 0, R.id.btn).performClick();
		assertEquals(HomeActivity.class.getName(), backToMore(accounts, "newhome"));
		assertEquals(bob.getUserid(), Talrilia.getInstance().getLogin().getUserid());
		assertEquals(String.valueOf(bob.getUserid()), new Native(context).get("user", "uid"));
		assertNotSame(old, TalriliaStock.getInstance(more, bob.getCookie()));

		// delete bob, the current one: alice takes over
		accounts = openFromMore(AccountActivity.class, R.id.tczhlayout);
		accounts.findViewById(R.id.editbtn).performClick();
		cell(accounts, 0, R.id.delbtn).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, ((LinearLayout) accounts.findViewById(R.id.userlist)).getChildCount());
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HomeActivity.class.getName(), backToMore(accounts, "newhome"));
		assertEquals(alice.getUserid(), Talrilia.getInstance().getLogin().getUserid());
		assertEquals(1, new DataBase(context).getLoginList().size());

		// add another: the log-in screen, where the new account's watch list replaces alice's
		Talrilia.addStockCode("2318");
		accounts = openFromMore(AccountActivity.class, R.id.tczhlayout);
		accounts.findViewById(R.id.addbtn).performClick();
		assertTrue(accounts.isFinishing());
		assertEquals(LoginActivity.class.getName(), lastStarted(accounts));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInThere(login, "carol", "carol123");
		waitUntil(login::isFinishing);
		assertFalse(Talrilia.haveStockCode("2318"));
	}
}
