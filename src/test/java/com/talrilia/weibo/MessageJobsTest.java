package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaApi;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Message;

/** Mentions, comments received, private messages and picking a friend. */
public class MessageJobsTest extends JobTest {

	/** The app's own API signed in as another user, to set the servers' state up. */
	private TalriliaApi as(String name, String pwd) {
		Talrilia.getInstance().setLogin4(api().login(name, pwd), false);
		return api();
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

	private static Bundle re() {
		Bundle b = new Bundle();
		b.putString("re", "re");
		return b;
	}

	private Message received(String from, String pwd, String text) {
		as(from, pwd).messageNew(text, "alice");
		logIn("alice", "alice123");
		return api().messageReceived(20, 1).getMessages().get(0);
	}

	@Test
	public void mentionsTabListsPostsNamingMeAndOpensOne() {
		logIn("alice", "alice123");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		tapRow(a.at_listView, "早上好");
		Intent next = nextStarted(a, ViewActivity.class);
		assertTrue(((Article) next.getSerializableExtra("key")).getContent().contains("@alice"));

		as("carol", "carol123").articlenew("@alice 收盘了", null);
		logIn("alice", "alice123");
		a.at_pulllist.doRefresh();
		waitUntil(() -> shows(a.at_listView, "收盘了"));
	}

	@Test
	public void commentsTabViewsAndDeletesCommentsAlsoOnesGoneOnTheServer() {
		as("bob", "bob123").articlereply("好文一", 0, "1");
		api().articlereply("好文二", 0, "1");
		logIn("alice", "alice123");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		click(a, R.id.commentbtn);
		tapRow(a.ct_listView, "好文一");
		clickInDialog(R.id.viewbtn);
		Intent next = nextStarted(a, ViewActivity.class);
		assertEquals("1", next.getStringExtra("id"));

		tapRow(a.ct_listView, "好文一");
		clickInDialog(R.id.replybtn);
		waitUntil(() -> !shows(a.ct_listView, "好文一"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// a comment already deleted elsewhere leaves the list too
		api().deletecomment("2");
		tapRow(a.ct_listView, "好文二");
		clickInDialog(R.id.replybtn);
		waitUntil(() -> !shows(a.ct_listView, "好文二"));
	}

	@Test
	public void messagesTabShowsInboxAndOutboxAndReloadsOnResults() {
		received("bob", "bob123", "你好 alice");
		TalriliaApi api = api();
		for (int i = 0; i < 20; i++)
			api.messageNew("旧" + i, "bob");
		api.messageNew("回 bob", "bob");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		click(a, R.id.msgbtn);
		waitUntil(() -> shows(a.ms_listView, "你好 alice"));
		click(a, R.id.msgbaroutlayout);
		tapRow(a.ms_listView, "回 bob");
		Intent next = nextStarted(a, ViewMsgActivity.class);
		assertEquals(1, next.getIntExtra("sel", 0));
		assertEquals("回 bob", ((Message) next.getSerializableExtra("key")).getMessage_content());
		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, next).setup().get();
		assertEquals(View.GONE, v.findViewById(R.id.inputlayout).getVisibility());
		// the second page of the outbox, then a reload from its first page
		ListView out = a.ms_listView;
		out.getAdapter().getView(out.getAdapter().getCount() - 1, null, out).performClick();
		waitUntil(() -> shows(out, "旧0"));

		api.messageNew("第二条", "bob");
		shadowOf(a).receiveResult(next, 12, new Intent().putExtras(re()));
		waitUntil(() -> shows(a.ms_listView, "第二条"));
		api.messageNew("第三条", "bob");
		click(a, R.id.addmsgbtn);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 5, new Intent().putExtras(re()));
		waitUntil(() -> shows(a.ms_listView, "第三条"));
	}

	@Test
	public void readMessageRepliesCopiesAndDeletes() {
		Message m = received("bob", "bob123", "今晚开会");
		Intent open = new Intent(context, ViewMsgActivity.class).putExtra("key", m).putExtra("sel", 0);
		ViewMsgActivity r = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		click(r, R.id.sendbtn);
		assertEquals("请输入私信内容！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.editmsg, "收到");
		click(r, R.id.sendbtn);
		waitUntil(r::isFinishing);
		assertEquals(12, shadowOf(r).getResultCode());
		assertEquals("收到", api().messageSent(20, 1).getMessages().get(0).getMessage_content());

		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		v.findViewById(R.id.text).performLongClick();
		clickInDialog(R.id.btn3);
		assertEquals("今晚开会", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		v.findViewById(R.id.text).performLongClick();
		clickInDialog(R.id.btn1);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(v::isFinishing);
		assertEquals(12, shadowOf(v).getResultCode());
		assertEquals(null, api().messageReceived(20, 1).getMessages());
	}

	@Test
	public void forwardedMessageGoesToARecipientPickedFromSuggestions() {
		Message m = received("bob", "bob123", "明早九点");
		Intent open = new Intent(context, ViewMsgActivity.class).putExtra("key", m).putExtra("sel", 0);
		ViewMsgActivity v = Robolectric.buildActivity(ViewMsgActivity.class, open).setup().get();
		v.findViewById(R.id.bodylayout).performLongClick();
		clickInDialog(R.id.btn2);
		WriteMsgActivity w = Robolectric.buildActivity(WriteMsgActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
		TextView body = w.findViewById(R.id.text);
		assertEquals("明早九点", body.getText().toString());
		assertEquals(View.VISIBLE, w.findViewById(R.id.userlayout).getVisibility());
		click(w, R.id.confirmbtn);
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		body.setText(new String(new char[4001]).replace('\0', '字'));
		assertFalse(w.findViewById(R.id.confirmbtn).isEnabled());
		body.setText("明早九点");

		// suggestions load, the form comes back, and they load again
		click(w, R.id.username);
		waitUntil(() -> shows(w.list, "bob"));
		click(w, R.id.username);
		click(w, R.id.username);
		tapRow(w.list, "bob");
		assertEquals("bob", text(w, R.id.username));
		click(w, R.id.confirmbtn);
		waitUntil(w::isFinishing);
		assertEquals(5, shadowOf(w).getResultCode());
		Message sent = api().messageSent(20, 1).getMessages().get(0);
		assertEquals("bob", sent.getRelation_name());
		assertEquals("明早九点", sent.getMessage_content());
	}

	@Test
	public void pickFriendOpensMessageOrRecommendationAndPassesResultOn() {
		logIn("alice", "alice123");
		MessagesActivity m = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		click(m, R.id.addmsgbtn);
		Intent pick = shadowOf(m).getNextStartedActivity();
		UserSelectQueryActivity u = Robolectric.buildActivity(UserSelectQueryActivity.class, pick).setup().get();
		tapRow(u.list, "bob");
		Intent write = nextStarted(u, WriteMsgActivity.class);
		WriteMsgActivity w = Robolectric.buildActivity(WriteMsgActivity.class, write).setup().get();
		assertEquals("写给bob的私信", text(w, R.id.bartitle));
		type(w, R.id.text, "周末聚");
		click(w, R.id.confirmbtn);
		waitUntil(w::isFinishing);
		assertEquals("bob", api().messageSent(20, 1).getMessages().get(0).getRelation_name());
		deliverResult(u, write, w);
		assertTrue(u.isFinishing());
		assertEquals(5, shadowOf(u).getResultCode());

		pick.putExtra("key", "Recommend");
		UserSelectQueryActivity r = Robolectric.buildActivity(UserSelectQueryActivity.class, pick).setup().get();
		waitUntil(() -> shows(r.list, "bob"));
		type(r, R.id.username, "car");
		click(r, R.id.querybtn);
		waitUntil(() -> !shows(r.list, "bob"));
		tapRow(r.list, "carol");
		Intent rec = nextStarted(r, RecommendActivity.class);
		assertEquals("carol", rec.getStringExtra("uname"));
		shadowOf(r).receiveResult(rec, 200, new Intent().putExtra("name", "carol").putExtra("desc", "懂行"));
		assertEquals(200, shadowOf(r).getResultCode());
		assertEquals("懂行", shadowOf(r).getResultIntent().getStringExtra("desc"));
	}
}
