package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaApi;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Message;

/** Jobs 32-37: mentions, comments received, private messages and picking a friend. */
public class MessageJobsTest extends JobTest {

	/** The app's own API signed in as another user, to set the servers' state up. */
	private TalriliaApi as(String name, String pwd) {
		Talrilia.getInstance().setLogin4(Talrilia.getInstance().getApi().login(name, pwd), false);
		return Talrilia.getInstance().getApi();
	}

	private static boolean shows(ListView list, String text) {
		if (!list.isShown())
			return false;
		shadowOf(list).populateItems();
		return shadowOf(list).findIndexOfItemContainingText(text) >= 0;
	}

	/** Taps the first row showing the text once the app's threads have filled the list. */
	private static void tapRow(ListView list, String text) {
		waitUntil(() -> shows(list, text));
		shadowOf(list).clickFirstItemContainingText(text);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapInDialog(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	private static Bundle re() {
		Bundle b = new Bundle();
		b.putString("re", "re");
		return b;
	}

	private Message received(String from, String pwd, String text) {
		as(from, pwd).messageNew(text, "alice");
		Talrilia.getInstance().setLogin(null);
		logIn("alice", "alice123");
		return Talrilia.getInstance().getApi().messageReceived(20, 1).getMessages().get(0);
	}

	@Test
	public void mentionsTabListsPostsNamingMeAndOpensOne() {
		logIn("alice", "alice123");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		tapRow(a.at_listView, "早上好");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(((Article) next.getSerializableExtra("key")).getContent().contains("@alice"));

		as("carol", "carol123").articlenew("@alice 收盘了", null);
		Talrilia.getInstance().setLogin(null);
		logIn("alice", "alice123");
		a.at_pulllist.doRefresh();
		waitUntil(() -> shows(a.at_listView, "收盘了"));
	}

	@Test
	public void commentsTabViewsAndDeletesCommentsAlsoOnesGoneOnTheServer() {
		as("bob", "bob123").articlereply("好文一", 0, "1");
		Talrilia.getInstance().getApi().articlereply("好文二", 0, "1");
		Talrilia.getInstance().setLogin(null);
		logIn("alice", "alice123");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		tap(a, R.id.commentbtn);
		tapRow(a.ct_listView, "好文一");
		tapInDialog(R.id.viewbtn);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));

		tapRow(a.ct_listView, "好文一");
		tapInDialog(R.id.replybtn);
		waitUntil(() -> !shows(a.ct_listView, "好文一"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// a comment already deleted elsewhere leaves the list too
		Talrilia.getInstance().getApi().deletecomment("2");
		tapRow(a.ct_listView, "好文二");
		tapInDialog(R.id.replybtn);
		waitUntil(() -> !shows(a.ct_listView, "好文二"));
	}

	@Test
	public void messagesTabShowsInboxAndOutboxAndReloadsOnResults() {
		received("bob", "bob123", "你好 alice");
		TalriliaApi api = Talrilia.getInstance().getApi();
		api.messageNew("回 bob", "bob");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		tap(a, R.id.msgbtn);
		waitUntil(() -> shows(a.ms_listView, "你好 alice"));
		tap(a, R.id.msgbaroutlayout);
		tapRow(a.ms_listView, "回 bob");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewMsgActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("sel", 0));
		assertEquals("回 bob", ((Message) next.getSerializableExtra("key")).getMessage_content());
		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, next).setup().get();
		assertEquals(View.GONE, v.findViewById(R.id.inputlayout).getVisibility());

		api.messageNew("第二条", "bob");
		shadowOf(a).receiveResult(next, 12, new Intent().putExtras(re()));
		waitUntil(() -> shows(a.ms_listView, "第二条"));
		api.messageNew("第三条", "bob");
		tap(a, R.id.addmsgbtn);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 5, new Intent().putExtras(re()));
		waitUntil(() -> shows(a.ms_listView, "第三条"));
	}

	@Test
	public void readMessageRepliesCopiesAndDeletes() {
		Message m = received("bob", "bob123", "今晚开会");
		Intent open = new Intent(context, ViewMsgActivity.class).putExtra("key", m).putExtra("sel", 0);
		ViewMsgActivity r = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		tap(r, R.id.sendbtn);
		assertEquals("请输入私信内容！", ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.editmsg)).setText("收到");
		tap(r, R.id.sendbtn);
		waitUntil(r::isFinishing);
		assertEquals(12, shadowOf(r).getResultCode());
		assertEquals("收到", Talrilia.getInstance().getApi().messageSent(20, 1).getMessages().get(0).getMessage_content());

		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		v.findViewById(R.id.text).performLongClick();
		tapInDialog(R.id.btn3);
		assertEquals("今晚开会", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		v.findViewById(R.id.text).performLongClick();
		tapInDialog(R.id.btn1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(v::isFinishing);
		assertEquals(12, shadowOf(v).getResultCode());
		assertEquals(null, Talrilia.getInstance().getApi().messageReceived(20, 1).getMessages());
	}

	@Test
	public void forwardedMessageGoesToARecipientPickedFromSuggestions() {
		Message m = received("bob", "bob123", "明早九点");
		Intent open = new Intent(context, ViewMsgActivity.class).putExtra("key", m).putExtra("sel", 0);
		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		v.findViewById(R.id.bodylayout).performLongClick();
		tapInDialog(R.id.btn2);
		WriteMsgActivity w = Robolectric.buildActivity(WriteMsgActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
		TextView body = w.findViewById(R.id.text);
		assertEquals("明早九点", body.getText().toString());
		assertEquals(View.VISIBLE, w.findViewById(R.id.userlayout).getVisibility());
		tap(w, R.id.confirmbtn);
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		body.setText(new String(new char[4001]).replace('\0', '字'));
		assertFalse(w.findViewById(R.id.confirmbtn).isEnabled());
		body.setText("明早九点");

		// suggestions load, the form comes back, and they load again
		tap(w, R.id.username);
		waitUntil(() -> shows(w.list, "bob"));
		tap(w, R.id.username);
		tap(w, R.id.username);
		tapRow(w.list, "bob");
		assertEquals("bob", ((TextView) w.findViewById(R.id.username)).getText().toString());
		tap(w, R.id.confirmbtn);
		waitUntil(w::isFinishing);
		assertEquals(5, shadowOf(w).getResultCode());
		Message sent = Talrilia.getInstance().getApi().messageSent(20, 1).getMessages().get(0);
		assertEquals("bob", sent.getRelation_name());
		assertEquals("明早九点", sent.getMessage_content());
	}

	@Test
	public void pickFriendOpensMessageOrRecommendationAndPassesResultOn() {
		logIn("alice", "alice123");
		MessagesActivity m = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		tap(m, R.id.addmsgbtn);
		Intent pick = shadowOf(m).getNextStartedActivity();
		UserSelectQueryActivity u = Robolectric.buildActivity(UserSelectQueryActivity.class, pick).setup().get();
		tapRow(u.list, "bob");
		Intent write = shadowOf(u).getNextStartedActivity();
		assertEquals(WriteMsgActivity.class.getName(), write.getComponent().getClassName());
		WriteMsgActivity w = Robolectric.buildActivity(WriteMsgActivity.class, write).setup().get();
		assertEquals("写给bob的私信", ((TextView) w.findViewById(R.id.bartitle)).getText().toString());
		((TextView) w.findViewById(R.id.text)).setText("周末聚");
		tap(w, R.id.confirmbtn);
		waitUntil(w::isFinishing);
		assertEquals("bob", Talrilia.getInstance().getApi().messageSent(20, 1).getMessages().get(0).getRelation_name());
		shadowOf(u).receiveResult(write, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertTrue(u.isFinishing());
		assertEquals(5, shadowOf(u).getResultCode());

		pick.putExtra("key", "Recommend");
		UserSelectQueryActivity r = Robolectric.buildActivity(UserSelectQueryActivity.class, pick).setup().get();
		waitUntil(() -> shows(r.list, "bob"));
		((TextView) r.findViewById(R.id.username)).setText("car");
		tap(r, R.id.querybtn);
		waitUntil(() -> !shows(r.list, "bob"));
		tapRow(r.list, "carol");
		Intent rec = shadowOf(r).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), rec.getComponent().getClassName());
		assertEquals("carol", rec.getStringExtra("uname"));
		shadowOf(r).receiveResult(rec, 200, new Intent().putExtra("name", "carol").putExtra("desc", "懂行"));
		assertEquals(200, shadowOf(r).getResultCode());
		assertEquals("懂行", shadowOf(r).getResultIntent().getStringExtra("desc"));
	}
}
