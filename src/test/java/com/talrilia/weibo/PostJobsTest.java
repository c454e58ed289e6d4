package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.sqlite.DataBase;

/** Reading a post, commenting, forwarding, writing, drafts, and the image screens. */
public class PostJobsTest extends JobTest {

	/** The screen the activity started last, built from the Intent it started it with. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
	}

	/** A post read from the home timeline, the way SelfActivity opens it. */
	ViewActivity read(SelfActivity s, int row) {
		s.mListView.performItemClick(articleRows(s.mListView).get(row), row, row);
		return next(s, ViewActivity.class);
	}

	static LinearLayout comments(ViewActivity v) {
		return (LinearLayout) v.findViewById(R.id.listlayout);
	}

	static void send(WriteActivity w, String text) {
		type(w, R.id.text, text);
		w.findViewById(R.id.confirmbtn).performClick();
	}

	static void sent(WriteActivity w) {
		waitUntil(() -> w.isFinishing());
	}

	@Test
	public void readAPostWithCommentsFavouriteLinksShareAndDelete() {
		logIn("alice", "alice123");
		api().articlenew("看图 #开盘#", PNG);
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		api().articlereply("好图", 0, String.valueOf(articleAt(s.mListView, 0).getId()));
		ViewActivity v = read(s, 0);
		waitUntil(() -> comments(v).getChildCount() == 2);
		assertEquals("我", text(v, R.id.name));
		api().articlereply("再看", 0, String.valueOf(articleAt(s.mListView, 0).getId()));
		v.findViewById(R.id.refreshbtn).performClick();
		waitUntil(() -> text(v, R.id.reply2).equals("2") && comments(v).getChildCount() == 4);

		v.findViewById(R.id.sclayout).performClick();
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		v.findViewById(R.id.sclayout).performClick();
		waitUntil(() -> "您已经收藏过！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api().collect(20, 1).getArticles().size());

		v.findViewById(R.id.morebtn).performClick();
		clickInDialog(R.id.btn3);
		// a normal post is shared as its author and text alone
		assertEquals("@alice:看图 #开盘# ",
				((android.text.ClipboardManager) v.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());

		// the topic in the text links to its stream
		TextView t = (TextView) v.findViewById(R.id.text);
		URLSpan[] links = ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(t);
		Intent topic = shadowOf(v).getNextStartedActivity();
		assertEquals(SelfActivity.class.getName(), context.getPackageManager().resolveActivity(topic, 0).activityInfo.name);
		SelfActivity stream = openTimeline(topic);
		assertEquals("#开盘#", stream.bartitle.getText().toString());

		// the picture opens full size: ImageViewActivity behind a proxy (as here), else ImageWebViewActivity
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		waitUntil(() -> v.findViewById(R.id.imgloading).getVisibility() == View.GONE);
		v.findViewById(R.id.pic).performClick();
		ImageViewActivity iv = next(v, ImageViewActivity.class);
		waitUntil(() -> iv.findViewById(R.id.zoomCtrl).getVisibility() == View.VISIBLE);
		iv.findViewById(R.id.downBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
		iv.findViewById(R.id.returnBtn).performClick();
		assertTrue(iv.isFinishing());
		System.clearProperty("http.proxyHost");
		v.findViewById(R.id.pic).performClick();
		server.useAsProxy();
		ImageWebViewActivity iw = next(v, ImageWebViewActivity.class);
		assertEquals(articleAt(s.mListView, 0).getPhoto(), shadowOf((android.webkit.WebView) iw.findViewById(R.id.web)).getLastLoadedUrl());

		// opened by id (as from the messages) it fetches the post
		ViewActivity byId = Robolectric.buildActivity(ViewActivity.class,
				new Intent(context, ViewActivity.class).putExtra("id", String.valueOf(articleAt(s.mListView, 0).getId()))).setup().get();
		waitUntil(() -> text(byId, R.id.text).startsWith("看图"));

		// delete (from the bar, cancelled, then from the more menu), back to the list
		v.findViewById(R.id.dellayout).performClick();
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(v.isFinishing());
		v.findViewById(R.id.morebtn).performClick();
		clickInDialog(R.id.btn33);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> v.isFinishing());
		deliverResult(s, new Intent(context, ViewActivity.class), v);
		assertEquals(1, articleRows(s.mListView).size());
		assertEquals(1, api().usertimeline(articleAt(s.mListView, 0).getUser_id(), 20, 1).getArticles().size());
	}

	@Test
	public void commentOnAPost() {
		logIn("bob", "bob123");
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		ViewActivity v = read(s, 1);
		waitUntil(() -> v.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.commentbtn).performClick();
		Intent ci = shadowOf(v).peekNextStartedActivity();
		WriteActivity w = next(v, WriteActivity.class);
		assertEquals("发表评论", text(w, R.id.bartitle));
		send(w, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// "also forward" is ticked by default; untick it
		assertEquals(View.VISIBLE, w.findViewById(R.id.sel1).getVisibility());
		assertEquals("同时转发到我的微博", text(w, R.id.seltext1));
		w.findViewById(R.id.selrow1).performClick();
		assertEquals(View.INVISIBLE, w.findViewById(R.id.sel1).getVisibility());
		send(w, "说得好");
		sent(w);
		assertEquals(2, shadowOf(w).getResultCode());
		deliverResult(v, ci, w);
		assertEquals("1", text(v, R.id.reply2));
		assertEquals(2, comments(v).getChildCount());
		assertEquals(0, articleAt(s.mListView, 1).getForward_count());
		assertEquals(2, api().timeline(20, 1).getArticles().size());
	}

	@Test
	public void forwardAPost() {
		logIn("bob", "bob123");
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		ViewActivity v = read(s, 1);
		v.findViewById(R.id.forwardbtn).performClick();
		Intent fi = shadowOf(v).peekNextStartedActivity();
		WriteActivity w = next(v, WriteActivity.class);
		assertEquals("转发微博", text(w, R.id.bartitle));
		// "also comment" is ticked by default
		assertEquals(View.VISIBLE, w.findViewById(R.id.sel1).getVisibility());
		send(w, "转一下");
		sent(w);
		assertEquals(1, shadowOf(w).getResultCode());
		deliverResult(v, fi, w);
		assertEquals("共转发1次", text(v, R.id.forwardlabel2));
		assertEquals("1", text(v, R.id.reply2));
		waitUntil(() -> comments(v).getChildCount() == 2);
		List<Article> home = api().timeline(20, 1).getArticles();
		assertEquals(3, home.size());
		assertEquals(articleAt(s.mListView, 1).getId(), home.get(0).getForward_article_id());

		// the quoted original opens nested; a comment there comes back to the outer view
		ViewActivity outer = Robolectric.buildActivity(ViewActivity.class,
				new Intent(context, ViewActivity.class).putExtra("key", home.get(0)).putExtra("from", "SELF")).setup().get();
		assertEquals("1", text(outer, R.id.rreply));
		outer.findViewById(R.id.yrlayout).performClick();
		Intent ni = shadowOf(outer).peekNextStartedActivity();
		ViewActivity nested = next(outer, ViewActivity.class);
		waitUntil(() -> comments(nested).getChildCount() == 2);
		nested.findViewById(R.id.commentbtn).performClick();
		Intent ci = shadowOf(nested).peekNextStartedActivity();
		WriteActivity c = next(nested, WriteActivity.class);
		send(c, "再评一句");
		sent(c);
		shadowOf(nested).receiveResult(ci, 2, shadowOf(c).getResultIntent());
		nested.findViewById(R.id.backbtn).performClick();
		assertEquals(5, shadowOf(nested).getResultCode());
		deliverResult(outer, ni, nested);
		assertEquals("2", text(outer, R.id.rreply));
	}

	@Test
	public void commentActions() {
		logIn("bob", "bob123");
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		long post = articleAt(s.mListView, 1).getId();
		api().articlereply("bob 的评论", 0, String.valueOf(post));
		logIn("alice", "alice123");
		api().articlereply("alice 的评论", 0, String.valueOf(post));
		logIn("bob", "bob123");
		ViewActivity v = read(s, 1);
		waitUntil(() -> comments(v).getChildCount() == 4);

		// someone else's comment: profile, reply; no delete
		comments(v).getChildAt(1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, d.findViewById(R.id.btn33).getVisibility());
		d.findViewById(R.id.btn1).performClick();
		Intent profile = nextStarted(v, UserInfoActivity.class);
		assertEquals(10001, profile.getLongExtra("uid", 0));
		comments(v).getChildAt(1).performClick();
		clickInDialog(R.id.btn2);
		Intent ri = shadowOf(v).peekNextStartedActivity();
		WriteActivity w = next(v, WriteActivity.class);
		assertEquals("回复@alice：", text(w, R.id.text));
		send(w, "回复@alice：谢谢");
		sent(w);
		deliverResult(v, ri, w);
		waitUntil(() -> comments(v).getChildCount() == 5);

		// your own reply and your own comment can be deleted
		comments(v).getChildAt(2).performClick();
		clickInDialog(R.id.btn33);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> comments(v).getChildCount() == 4);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		comments(v).getChildAt(3).performClick();
		clickInDialog(R.id.btn33);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> comments(v).getChildCount() == 2);
		assertEquals(1, api().weibocomments(String.valueOf(post), 20, 1).getComments().size());
	}

	@Test
	public void writeAPostWithMentionTopicStockChartAndPhoto() {
		logIn("alice", "alice123");
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 1);
		s.writebtn.performClick();
		Intent wi = shadowOf(s).peekNextStartedActivity();
		WriteActivity w = next(s, WriteActivity.class);
		EditText t = (EditText) w.findViewById(R.id.text);
		t.setText("看");
		t.setSelection(t.length());
		w.findViewById(R.id.atbtn).performClick();
		Intent at = shadowOf(w).getNextStartedActivity();
		assertEquals("AT", at.getStringExtra("key"));
		shadowOf(w).receiveResult(at, 8, new Intent().putExtra("sel", "@bob"));
		w.findViewById(R.id.trendsbtn).performClick();
		t.getText().insert(t.getSelectionStart(), "开盘");
		t.setSelection(t.length());
		w.findViewById(R.id.dollarbtn).performClick();
		Intent stock = shadowOf(w).getNextStartedActivity();
		assertEquals("STOCK", stock.getStringExtra("key"));
		shadowOf(w).receiveResult(stock, 8, new Intent().putExtra("sel", "$浦发银行"));
		assertEquals("看@bob #开盘#$浦发银行 ", t.getText().toString());

		// a chart is the one picture; a second one is refused until it is deleted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new soltezo.talrilia.sdcard.SDCard().saveImage("chart.jpg", android.graphics.BitmapFactory.decodeByteArray(PNG, 0, PNG.length), true);
		w.findViewById(R.id.chartbtn).performClick();
		Intent chart = shadowOf(w).getNextStartedActivity();
		assertEquals("CHART", chart.getStringExtra("key"));
		shadowOf(w).receiveResult(chart, 9, new Intent().putExtra("src", "chart.jpg").putExtra("code", "600000").putExtra("name", "浦发银行"));
		assertEquals(View.VISIBLE, w.findViewById(R.id.pic).getVisibility());
		w.findViewById(R.id.photobtn).performClick();
		assertEquals("只能有一张图片，请先删除原来的图片", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.delpic).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, w.findViewById(R.id.pic).getVisibility());

		// a photo from the gallery
		w.findViewById(R.id.photobtn).performClick();
		clickInDialog(R.id.replybtn);
		Intent gallery = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/1");
		shadowOf(w.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(PNG));
		shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, w.findViewById(R.id.pic).getVisibility());

		// 168 characters at most
		String text = t.getText().toString();
		t.setText(text + "长".repeat(168));
		assertFalse(w.findViewById(R.id.confirmbtn).isEnabled());
		t.setText(text);
		w.findViewById(R.id.confirmbtn).performClick();
		sent(w);
		assertEquals(5, shadowOf(w).getResultCode());
		deliverResult(s, wi, w);
		assertEquals(2, articleRows(s.mListView).size());
		Article a = articleAt(s.mListView, 0);
		assertTrue(a.getContent().contains("$浦发银行"));
		// the $name mention links to its stock, and the post is among the stock's posts
		assertEquals("600000_1", a.getKayvals().get("$浦发银行"));
		assertEquals(a.getId(), api().stock("600000", 20, 1).getArticles().get(0).getId());
		assertFalse(a.getPhoto().isEmpty());
	}

	@Test
	public void saveADraftOnLeaving() {
		LoginInfo l = logIn("alice", "alice123");
		WriteActivity w = Robolectric.buildActivity(WriteActivity.class, new Intent(context, WriteActivity.class).putExtra("key", 0)).setup().get();
		type(w, R.id.text, "还没写完");
		w.findViewById(R.id.returnbtn).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(w.isFinishing());
		List<NotSent> drafts = new DataBase(context).getNotSentList(String.valueOf(l.getUserid()));
		assertEquals("还没写完", drafts.get(0).getContent());

		// 不保存 keeps nothing; an empty text leaves at once
		WriteActivity w2 = Robolectric.buildActivity(WriteActivity.class, new Intent(context, WriteActivity.class).putExtra("key", 0)).setup().get();
		type(w2, R.id.text, "算了");
		w2.findViewById(R.id.returnbtn).performClick();
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(w2.isFinishing());
		assertEquals(1, new DataBase(context).getNotSentList(String.valueOf(l.getUserid())).size());
	}

	@Test
	public void feedback() {
		logIn("alice", "alice123");
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		m.findViewById(R.id.yjfklayout).performClick();
		WriteActivity w = next(m, WriteActivity.class);
		assertEquals("意见反馈", text(w, R.id.bartitle));
		send(w, "很好用");
		sent(w);
		assertEquals(5, shadowOf(w).getResultCode());
		assertEquals("很好用", api().timeline(20, 1).getArticles().get(0).getContent());
	}

	@Test
	public void draftsBox() {
		LoginInfo l = logIn("alice", "alice123");
		DataBase db = new DataBase(context);
		String uid = String.valueOf(l.getUserid());
		db.addNotSent("草稿一", "1", uid, "", null);
		db.addNotSent("草稿二", "1", uid, "", null);
		UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitUntil(() -> me.findViewById(R.id.sclayout).hasOnClickListeners());
		assertEquals("2", text(me, R.id.cgsum));
		me.findViewById(R.id.cglayout).performClick();
		Intent ni = shadowOf(me).peekNextStartedActivity();
		NotsentActivity n = next(me, NotsentActivity.class);
		android.widget.ListView lv = n.mListView;
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		String was = ((NotSent) tapRow(lv, 0).getTag()).getContent();
		Intent ei = shadowOf(n).peekNextStartedActivity();
		WriteActivity w = next(n, WriteActivity.class);
		EditText t = (EditText) w.findViewById(R.id.text);
		assertEquals(was, t.getText().toString());
		t.setText(was + "改");
		w.findViewById(R.id.returnbtn).performClick();
		clickInDialog(R.id.viewbtn);
		assertEquals(12, shadowOf(w).getResultCode());
		deliverResult(n, ei, w);
		assertTrue(db.haveNotSent(was + "改", uid, 0));

		// long-press → 删除
		View row = lv.getAdapter().getView(0, null, lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		clickInDialog(R.id.delbtn);
		assertEquals(1, db.getNotSentList(uid).size());
		// 编辑 → the row's delete button
		n.findViewById(R.id.editbtn).performClick();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delbtn).performClick();
		clickInDialog(R.id.delbtn);
		assertEquals(0, db.getNotSentList(uid).size());
		n.findViewById(R.id.backbtn).performClick();
		assertEquals(8, shadowOf(n).getResultCode());
		deliverResult(me, ni, n);
		assertEquals("0", text(me, R.id.cgsum));
	}
}
