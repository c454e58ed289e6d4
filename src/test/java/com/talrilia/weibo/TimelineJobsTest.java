package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.storage.Native;

/** The timelines SelfActivity shows and the tools on their rows. */
public class TimelineJobsTest extends JobTest {

	static void longPress(ListView l, int i) {
		View v = articleRows(l).get(i);
		l.getOnItemLongClickListener().onItemLongClick(l, v, i, i);
	}

	@Test
	public void homeTimelineLoadsMoreRefreshesAndIsCached() {
		LoginInfo l = logIn("alice", "alice123");
		for (int i = 0; i < 21; i++)
			api().articlenew("post " + i, null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SelfActivity s = (SelfActivity) home.getLocalActivityManager().getActivity("SelfActivity");
		waitUntil(() -> articleRows(s.mListView).size() == 20);
		assertEquals("post 20", articleAt(s.mListView, 0).getContent());
		// the "more" footer
		ListView lv = s.mListView;
		waitUntil(() -> lv.getFooterViewsCount() == 1);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitUntil(() -> articleRows(lv).size() == 22);
		api().articlenew("newest", null);
		s.refreshbtn.performClick();
		waitUntil(() -> articleRows(lv).size() == 20 && "newest".equals(articleAt(lv, 0).getContent()));
		// the list is kept for offline use when the screen pauses
		home.onPause();
		assertEquals(20, ((List<?>) new Native(context).getObject("sa", String.valueOf(l.getUserid()))).size());
		// offline, the home timeline shows what was kept
		shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SelfActivity offline = Robolectric.buildActivity(SelfActivity.class).setup().get();
		assertEquals("newest", articleAt(offline.mListView, 0).getContent());
		assertEquals(20, articleRows(offline.mListView).size());
		s.writebtn.performClick();
		Intent w = nextStarted(home, WriteActivity.class);
		assertEquals(0, w.getIntExtra("key", -1));
	}

	@Test
	public void officialAccountAndOwnPosts() {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		m.findViewById(R.id.gfwblayout).performClick();
		SelfActivity s = openTimeline(shadowOf(m).getNextStartedActivity());
		waitUntil(() -> articleRows(s.mListView).size() == 1);
		assertEquals("官方微博", s.bartitle.getText().toString());
		assertEquals("官方微博", articleAt(s.mListView, 0).getUser_name());
		s.writebtn.performClick();
		assertTrue(s.isFinishing());

		LoginInfo l = logIn("alice", "alice123");
		SelfActivity mine = openTimeline(timelineIntent("USER", l.getUserid(), "alice"));
		waitUntil(() -> articleRows(mine.mListView).size() == 1);
		assertEquals("我发的微博", mine.bartitle.getText().toString());
	}

	@Test
	public void publicListsForAGuest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int[] rowsOf = { R.id.zbjplayout, R.id.rdzflayout, R.id.rdpllayout, R.id.rdkklayout };
		int[] expect = { 1, 3, 3, 1 };
		for (int i = 0; i < rowsOf.length; i++) {
			login.findViewById(rowsOf[i]).performClick();
			SelfActivity s = openTimeline(shadowOf(login).getNextStartedActivity());
			int n = expect[i];
			waitUntil(() -> articleRows(s.mListView).size() == n);
			assertFalse(s.iconClick);
			if (i == 0) {
				// a guest who taps a post is offered to register or log in
				View row = articleRows(s.mListView).get(0);
				s.mListView.performItemClick(row, 0, 0);
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("登录", ((TextView) d.findViewById(R.id.replybtn)).getText().toString());
				assertEquals(null, shadowOf(s).getNextStartedActivity());
			}
		}
	}

	@Test
	public void topicStreamFollowAndWrite() {
		logIn("alice", "alice123");
		Intent i = new Intent(context, SelfActivity.class);
		i.putExtra("key", "TRENDS");
		i.putExtra("from", "TopicListActivity");
		i.putExtra("close", true);
		i.putExtra("trends", "开盘");
		SelfActivity s = openTimeline(i);
		waitUntil(() -> articleRows(s.mListView).size() == 2 && s.fsbtn.getText().toString().equals("加关注"));
		assertEquals("#开盘#", s.bartitle.getText().toString());
		s.fsbtn.performClick();
		waitUntil(() -> s.fsbtn.getText().toString().equals("取消关注"));
		assertEquals("开盘", api().topicAttention().getTopics().get(0).getName());
		s.findViewById(R.id.sendbtn).performClick();
		Intent wi = shadowOf(s).getNextStartedActivity();
		WriteActivity w = Robolectric.buildActivity(WriteActivity.class, wi).setup().get();
		assertEquals("#开盘# ", text(w, R.id.text));
		((TextView) w.findViewById(R.id.text)).append("高开");
		w.findViewById(R.id.confirmbtn).performClick();
		waitUntil(() -> w.isFinishing());
		deliverResult(s, wi, w);
		assertEquals("#开盘# 高开", articleAt(s.mListView, 0).getContent());
		s.writebtn.performClick();
		assertEquals(107, shadowOf(s).getResultCode());
		assertEquals("开盘", shadowOf(s).getResultIntent().getStringExtra("trends"));

		// the topic link in a post
		SelfActivity link = openTimeline(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("talrilia://SelfActivity/?close=true&trends=#开盘#")));
		assertEquals("#开盘#", link.bartitle.getText().toString());
		waitUntil(() -> articleRows(link.mListView).size() == 3);
	}

	@Test
	public void favouritesRemoveOne() {
		LoginInfo l = logIn("alice", "alice123");
		api().collectAdd(2);
		UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitUntil(() -> me.findViewById(R.id.sclayout).hasOnClickListeners());
		me.findViewById(R.id.sclayout).performClick();
		SelfActivity s = openTimeline(shadowOf(me).getNextStartedActivity());
		waitUntil(() -> articleRows(s.mListView).size() == 1);
		assertEquals("我收藏的博文列表", s.bartitle.getText().toString());
		longPress(s.mListView, 0);
		clickInDialog(R.id.scbtn);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, articleRows(s.mListView).size());
		assertEquals(0, api().collect(20, 1).getArticles() == null ? 0 : api().collect(20, 1).getArticles().size());
	}

	@Test
	public void longPressToolsOnAPost() {
		logIn("bob", "bob123");
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		Article mine = articleAt(s.mListView, 0), alices = articleAt(s.mListView, 1);
		assertEquals("bob", mine.getUser_name());
		// your own post cannot be forwarded
		longPress(s.mListView, 0);
		clickInDialog(R.id.zfbtn);
		assertEquals("不能转发自己的微博", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());

		longPress(s.mListView, 1);
		clickInDialog(R.id.zfbtn);
		Intent fw = shadowOf(s).getNextStartedActivity();
		assertEquals(3, fw.getIntExtra("key", -1));
		assertEquals(alices.getId(), fw.getLongExtra("id", 0));
		Intent back = new Intent().putExtra("rp", "ok").putExtra("fw", String.valueOf(alices.getId()));
		shadowOf(s).receiveResult(fw, 1, back);
		assertEquals(1, articleAt(s.mListView, 1).getForward_count());

		longPress(s.mListView, 1);
		clickInDialog(R.id.plbtn);
		Intent ct = shadowOf(s).getNextStartedActivity();
		assertEquals(1, ct.getIntExtra("key", -1));
		Comment c = api().articlereply("hi", 0, String.valueOf(alices.getId())).getComment();
		shadowOf(s).receiveResult(ct, 2, new Intent().putExtra("ct", c));
		assertEquals(1, articleAt(s.mListView, 1).getReplay_count());

		longPress(s.mListView, 1);
		clickInDialog(R.id.scbtn);
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(alices.getId(), api().collect(20, 1).getArticles().get(0).getId());
	}

	@Test
	public void fullSizeImageDialog() {
		logIn("alice", "alice123");
		api().articlenew("with a picture", PNG);
		SelfActivity s = openTimeline(timelineIntent("SELF", 0, null));
		waitUntil(() -> articleRows(s.mListView).size() == 2);
		articleRows(s.mListView).get(0).findViewById(R.id.image).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View img = d.findViewById(R.id.img);
		waitUntil(() -> d.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertNotNull(((android.widget.ImageView) img).getDrawable());
		img.performClick();
		assertFalse(d.isShowing());
	}
}
