package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaApi;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.storage.Native;

/** Jobs 15-21: the timelines SelfActivity shows and the tools on their rows. */
public class TimelineJobsTest extends JobTest {

	static final byte[] PNG = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/** The rows (views) of a list that carry an Article, in order. */
	static List<View> rows(ListView l) {
		List<View> r = new ArrayList<View>();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount() - l.getFooterViewsCount(); i++) {
			View v = ad.getView(i, null, l);
			if (v.getTag() instanceof Article)
				r.add(v);
		}
		return r;
	}

	static Article at(ListView l, int i) {
		return (Article) rows(l).get(i).getTag();
	}

	static SelfActivity open(Intent i) {
		SelfActivity s = Robolectric.buildActivity(SelfActivity.class, i).setup().get();
		waitUntil(() -> s.mListView.getAdapter() != null);
		return s;
	}

	static Intent self(String key, long uid, String uname) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelfActivity.class);
		i.putExtra("key", key);
		i.putExtra("uid", uid);
		i.putExtra("uname", uname);
		i.putExtra("close", true);
		return i;
	}

	static void longPress(ListView l, int i) {
		View v = rows(l).get(i);
		l.getOnItemLongClickListener().onItemLongClick(l, v, i, i);
	}

	static void tool(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static TalriliaApi api() {
		return Talrilia.getInstance().getApi();
	}

	@Test
	public void job15HomeTimelineLoadsMoreRefreshesAndIsCached() {
		LoginInfo l = logIn("alice", "alice123");
		for (int i = 0; i < 21; i++)
			api().articlenew("post " + i, null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SelfActivity s = (SelfActivity) home.getLocalActivityManager().getActivity("SelfActivity");
		waitUntil(() -> rows(s.mListView).size() == 20);
		assertEquals("post 20", at(s.mListView, 0).getContent());
		// the "more" footer
		ListView lv = s.mListView;
		waitUntil(() -> lv.getFooterViewsCount() == 1);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitUntil(() -> rows(lv).size() == 22);
		api().articlenew("newest", null);
		s.refreshbtn.performClick();
		waitUntil(() -> rows(lv).size() == 20 && "newest".equals(at(lv, 0).getContent()));
		// the list is kept for offline use when the screen pauses
		home.onPause();
		assertEquals(20, ((List<?>) new Native(context).getObject("sa", String.valueOf(l.getUserid()))).size());
		// offline, the home timeline shows what was kept
		shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SelfActivity offline = Robolectric.buildActivity(SelfActivity.class).setup().get();
		assertEquals("newest", at(offline.mListView, 0).getContent());
		assertEquals(20, rows(offline.mListView).size());
		s.writebtn.performClick();
		Intent w = shadowOf(home).getNextStartedActivity();
		assertEquals(WriteActivity.class.getName(), w.getComponent().getClassName());
		assertEquals(0, w.getIntExtra("key", -1));
	}

	@Test
	public void job16OfficialAccountAndOwnPosts() {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		m.findViewById(R.id.gfwblayout).performClick();
		SelfActivity s = open(shadowOf(m).getNextStartedActivity());
		waitUntil(() -> rows(s.mListView).size() == 1);
		assertEquals("官方微博", s.bartitle.getText().toString());
		assertEquals("官方微博", at(s.mListView, 0).getUser_name());
		s.writebtn.performClick();
		assertTrue(s.isFinishing());

		LoginInfo l = logIn("alice", "alice123");
		SelfActivity mine = open(self("USER", l.getUserid(), "alice"));
		waitUntil(() -> rows(mine.mListView).size() == 1);
		assertEquals("我发的微博", mine.bartitle.getText().toString());
	}

	@Test
	public void job17PublicListsForAGuest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int[] rowsOf = { R.id.zbjplayout, R.id.rdzflayout, R.id.rdpllayout, R.id.rdkklayout };
		int[] expect = { 1, 3, 3, 1 };
		for (int i = 0; i < rowsOf.length; i++) {
			login.findViewById(rowsOf[i]).performClick();
			SelfActivity s = open(shadowOf(login).getNextStartedActivity());
			int n = expect[i];
			waitUntil(() -> rows(s.mListView).size() == n);
			assertFalse(s.iconClick);
			if (i == 0) {
				// a guest who taps a post is offered to register or log in
				View row = rows(s.mListView).get(0);
				s.mListView.performItemClick(row, 0, 0);
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("登录", ((TextView) d.findViewById(R.id.replybtn)).getText().toString());
				assertEquals(null, shadowOf(s).getNextStartedActivity());
			}
		}
	}

	@Test
	public void job18TopicStreamFollowAndWrite() {
		logIn("alice", "alice123");
		Intent i = new Intent(context, SelfActivity.class);
		i.putExtra("key", "TRENDS");
		i.putExtra("from", "TopicListActivity");
		i.putExtra("close", true);
		i.putExtra("trends", "开盘");
		SelfActivity s = open(i);
		waitUntil(() -> rows(s.mListView).size() == 2 && s.fsbtn.getText().toString().equals("加关注"));
		assertEquals("#开盘#", s.bartitle.getText().toString());
		s.fsbtn.performClick();
		waitUntil(() -> s.fsbtn.getText().toString().equals("取消关注"));
		assertEquals("开盘", api().topicAttention().getTopics().get(0).getName());
		s.findViewById(R.id.sendbtn).performClick();
		Intent wi = shadowOf(s).getNextStartedActivity();
		WriteActivity w = Robolectric.buildActivity(WriteActivity.class, wi).setup().get();
		assertEquals("#开盘# ", ((TextView) w.findViewById(R.id.text)).getText().toString());
		((TextView) w.findViewById(R.id.text)).append("高开");
		w.findViewById(R.id.confirmbtn).performClick();
		waitUntil(() -> w.isFinishing());
		shadowOf(s).receiveResult(wi, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("#开盘# 高开", at(s.mListView, 0).getContent());
		s.writebtn.performClick();
		assertEquals(107, shadowOf(s).getResultCode());
		assertEquals("开盘", shadowOf(s).getResultIntent().getStringExtra("trends"));

		// the topic link in a post
		SelfActivity link = open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("talrilia://SelfActivity/?close=true&trends=#开盘#")));
		assertEquals("#开盘#", link.bartitle.getText().toString());
		waitUntil(() -> rows(link.mListView).size() == 3);
	}

	@Test
	public void job19FavouritesRemoveOne() {
		LoginInfo l = logIn("alice", "alice123");
		api().collectAdd(2);
		UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitUntil(() -> me.findViewById(R.id.sclayout).hasOnClickListeners());
		me.findViewById(R.id.sclayout).performClick();
		SelfActivity s = open(shadowOf(me).getNextStartedActivity());
		waitUntil(() -> rows(s.mListView).size() == 1);
		assertEquals("我收藏的博文列表", s.bartitle.getText().toString());
		longPress(s.mListView, 0);
		tool(R.id.scbtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(s.mListView).size());
		assertEquals(0, api().collect(20, 1).getArticles() == null ? 0 : api().collect(20, 1).getArticles().size());
	}

	@Test
	public void job20LongPressToolsOnAPost() {
		logIn("bob", "bob123");
		SelfActivity s = open(self("SELF", 0, null));
		waitUntil(() -> rows(s.mListView).size() == 2);
		Article mine = at(s.mListView, 0), alices = at(s.mListView, 1);
		assertEquals("bob", mine.getUser_name());
		// your own post cannot be forwarded
		longPress(s.mListView, 0);
		tool(R.id.zfbtn);
		assertEquals("不能转发自己的微博", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());

		longPress(s.mListView, 1);
		tool(R.id.zfbtn);
		Intent fw = shadowOf(s).getNextStartedActivity();
		assertEquals(3, fw.getIntExtra("key", -1));
		assertEquals(alices.getId(), fw.getLongExtra("id", 0));
		Intent back = new Intent().putExtra("rp", "ok").putExtra("fw", String.valueOf(alices.getId()));
		shadowOf(s).receiveResult(fw, 1, back);
		assertEquals(1, at(s.mListView, 1).getForward_count());

		longPress(s.mListView, 1);
		tool(R.id.plbtn);
		Intent ct = shadowOf(s).getNextStartedActivity();
		assertEquals(1, ct.getIntExtra("key", -1));
		Comment c = api().articlereply("hi", 0, String.valueOf(alices.getId())).getComment();
		shadowOf(s).receiveResult(ct, 2, new Intent().putExtra("ct", c));
		assertEquals(1, at(s.mListView, 1).getReplay_count());

		longPress(s.mListView, 1);
		tool(R.id.scbtn);
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(alices.getId(), api().collect(20, 1).getArticles().get(0).getId());
	}

	@Test
	public void job21FullSizeImageDialog() {
		logIn("alice", "alice123");
		api().articlenew("with a picture", PNG);
		SelfActivity s = open(self("SELF", 0, null));
		waitUntil(() -> rows(s.mListView).size() == 2);
		rows(s.mListView).get(0).findViewById(R.id.image).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View img = d.findViewById(R.id.img);
		waitUntil(() -> d.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertNotNull(((android.widget.ImageView) img).getDrawable());
		img.performClick();
		assertFalse(d.isShowing());
	}
}
