package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import soltezo.talrilia.pojo.UserInfo;

/** Profiles, follows, topics, black list and recommendations, through the app's screens. */
public class ProfileJobsTest extends JobTest {

	/** The list inside a pull-down list, once the app has given it an adapter. */
	private static ListView list(Activity a, int id) {
		ListView lv = pullDownList(a, id);
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Own profile centre with its counters, edited through EditUserInfoActivity and CitySelectActivity. */
	@Test
	public void profileCentreShowsCountersAndSavesEdits() {
		logIn("alice", "alice123");
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity ui = c.get();
		waitUntil(() -> text(ui, R.id.user_name).equals("alice") && !text(ui, R.id.tbtjtxt).isEmpty());
		assertEquals("0", text(ui, R.id.gztxt));
		assertEquals("1", text(ui, R.id.bgztxt));
		assertEquals("1", text(ui, R.id.bwtxt));

		click(ui, R.id.edbtn);
		Intent toEdit = shadowOf(ui).getNextStartedActivity();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, toEdit).setup().get();
		TextView nicShown = edit.findViewById(R.id.nic), placeShown = edit.findViewById(R.id.suozd);
		click(edit, R.id.niclayout);
		EditText nic = edit.findViewById(R.id.new_nic);
		nic.setText(" ");
		click(edit, R.id.okbtn);
		assertEquals("昵称不能为空", String.valueOf(nic.getError()));
		nic.setText("小爱");
		click(edit, R.id.okbtn);
		waitUntil(() -> nicShown.getText().toString().equals("小爱"));

		click(edit, R.id.citylayout);
		int[] rows = { 0, 1, 1 };
		int[] levels = { R.id.guojlayout, R.id.chengslayout, R.id.quxlayout };
		for (int i = 0; i < 3; i++) {
			click(edit, levels[i]);
			Intent toCity = shadowOf(edit).getNextStartedActivity();
			CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class, toCity).setup().get();
			tapRow(list(city, R.id.user_list), rows[i]);
			deliverResult(edit, toCity, city);
		}
		assertEquals("北京", text(edit, R.id.chengs));
		click(edit, R.id.okbtn);
		waitUntil(() -> placeShown.getText().toString().equals("北京,东城区"));

		click(edit, R.id.upbtn);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(api().user("10001").getUser().getUser_logo().endsWith(".jpg"));
		click(edit, R.id.femalelayout);
		waitUntil(() -> edit.findViewById(R.id.femalesel).getVisibility() == View.VISIBLE);
		click(edit, R.id.pwdlayout);
		EditText again2 = edit.findViewById(R.id.new2_password);
		type(edit, R.id.old_password, "alice123");
		type(edit, R.id.new_password, "newpass");
		again2.setText("newpas");
		click(edit, R.id.okbtn);
		assertEquals("两次输入的新密码不一致", String.valueOf(again2.getError()));
		again2.setText("newpass");
		click(edit, R.id.okbtn);
		waitUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api().login("alice", "newpass").getError());

		back(edit);
		deliverResult(ui, toEdit, edit);
		assertEquals("小爱", text(ui, R.id.user_name));
		assertEquals("北京,东城区", text(ui, R.id.user_addr));
		// the server keeps what the screen shows
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.user_name).equals("小爱"));
		assertEquals("北京,东城区", text(again, R.id.user_addr));
	}

	/** Another user's profile: follow, @, message, recommend, blog link and black list. */
	@Test
	public void otherUsersProfileActsOnThatUser() {
		logIn("alice", "alice123");
		Intent open = new Intent(context, UserInfoActivity.class).putExtra("uid", 10002L).putExtra("key", "USER");
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		Button fsbtn = ui.findViewById(R.id.fsbtn);
		ViewGroup posts = ui.findViewById(R.id.listlayout);
		waitUntil(() -> fsbtn.getVisibility() == View.VISIBLE && posts.getChildCount() > 0);
		assertEquals("bob", text(ui, R.id.user_name));
		assertEquals("加关注", fsbtn.getText().toString());

		// a child screen asks for a reload: each post is still shown once
		int shown = posts.getChildCount();
		View loading = ui.findViewById(R.id.loadingLayout), postsLoading = ui.findViewById(R.id.listloading);
		ui.onActivityResult(5, 5, new Intent().putExtra("re", "re"));
		waitUntil(() -> loading.getVisibility() == View.GONE);
		waitUntil(() -> postsLoading.getVisibility() == View.GONE);
		assertEquals(shown, posts.getChildCount());
		fsbtn.performClick();
		waitUntil(() -> fsbtn.getText().toString().equals("取消关注"));
		assertEquals(1, api().followshow("10001", "10002").getSource_following());

		click(ui, R.id.atbtn);
		assertEquals("@bob ", shadowOf(ui).getNextStartedActivity().getStringExtra("status"));
		click(ui, R.id.msgbtn);
		assertEquals("bob", shadowOf(ui).getNextStartedActivity().getStringExtra("uname"));
		click(ui, R.id.tjbtn);
		assertEquals("10002", shadowOf(ui).getNextStartedActivity().getStringExtra("uid"));
		click(ui, R.id.blog);
		Intent web = nextStarted(ui, WebViewActivity.class);
		assertEquals("http://10002.blog.example/", web.getStringExtra("url"));

		click(ui, R.id.hmdbtn);
		clickInDialog(R.id.delbtn);
		waitUntil(() -> "添加到黑名单成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10002L, api().blackList().getBlackUsers().get(0).getUser_id());
		back(ui);
		assertEquals(5, shadowOf(ui).getResultCode());
		assertEquals(10002L, shadowOf(ui).getResultIntent().getLongExtra("del", 0));
	}

	private static Activity shownTab(UserInfoHomeActivity home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** The five tabs of UserInfoHomeActivity, the last two only on one's own pages. */
	@Test
	public void userHomeTabsShowThatUsersLists() {
		logIn("alice", "alice123");
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitUntil(() -> text(ui, R.id.user_name).equals("alice"));
		click(ui, R.id.gzlayout);
		UserInfoHomeActivity home = Robolectric.buildActivity(UserInfoHomeActivity.class,
				shadowOf(ui).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("我关注的人", text(shownTab(home), R.id.bartitle));
		int[] tabs = { R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
		String[] titles = { "关注我的人", "我发的微博", "我关注的话题", "我的特别推荐" };
		for (int i = 0; i < tabs.length; i++) {
			click(home, tabs[i]);
			assertEquals(titles[i], text(shownTab(home), R.id.bartitle));
		}

		Intent bobs = new Intent(context, UserInfoHomeActivity.class).putExtra("key", "FOLLOW").putExtra("uid", 10002L)
				.putExtra("uname", "bob");
		UserInfoHomeActivity other = Robolectric.buildActivity(UserInfoHomeActivity.class, bobs).setup().get();
		assertEquals(View.GONE, other.findViewById(R.id.layout4).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.layout5).getVisibility());
		assertEquals("bob关注的人", text(shownTab(other), R.id.bartitle));
		ListView follows = list(shownTab(other), R.id.user_list);
		assertEquals("alice", ((UserInfo) follows.getAdapter().getItem(0)).getUser_name());
	}

	/** User lists: a profile opened from a list and unfollowed leaves it, @ returns a name, search finds users. */
	@Test
	public void userListsOpenProfilesPickAndSearch() {
		logIn("bob", "bob123");
		ActivityController<UserInfoActivity> self = Robolectric.buildActivity(UserInfoActivity.class).setup();
		waitUntil(() -> text(self.get(), R.id.gztxt).equals("1"));
		Intent follows = new Intent(context, UsersSelectActivity.class).putExtra("key", "FOLLOW").putExtra("uid", 10002L)
				.putExtra("uname", "bob");
		UsersSelectActivity us = Robolectric.buildActivity(UsersSelectActivity.class, follows).setup().get();
		ListView lv = list(us, R.id.user_list);
		tapRow(lv, 0);
		ShadowActivity.IntentForResult toAlice = shadowOf(us).getNextStartedActivityForResult();
		assertEquals(5, toAlice.requestCode);
		UserInfoActivity alice = Robolectric.buildActivity(UserInfoActivity.class, toAlice.intent).setup().get();
		Button fsbtn = alice.findViewById(R.id.fsbtn);
		waitUntil(() -> fsbtn.getText().toString().equals("取消关注") && fsbtn.getVisibility() == View.VISIBLE);
		fsbtn.performClick();
		waitUntil(() -> fsbtn.getText().toString().equals("加关注"));
		back(alice);
		deliverResult(us, toAlice.intent, alice);
		assertEquals(null, lv.getAdapter().getView(0, null, lv).getTag());
		self.pause().resume();
		assertEquals("0", text(self.get(), R.id.gztxt));

		api().followcreate("10001");
		Intent at = new Intent(context, UsersSelectActivity.class).putExtra("key", "AT").putExtra("uid", 10002L);
		UsersSelectActivity pick = Robolectric.buildActivity(UsersSelectActivity.class, at).setup().get();
		tapRow(list(pick, R.id.user_list), 0);
		assertEquals(8, shadowOf(pick).getResultCode());
		assertEquals("@alice", shadowOf(pick).getResultIntent().getStringExtra("sel"));

		Intent query = new Intent(context, UsersSelectActivity.class).putExtra("key", "QUERY").putExtra("uname", "car");
		UsersSelectActivity found = Robolectric.buildActivity(UsersSelectActivity.class, query).setup().get();
		ListView hits = list(found, R.id.user_list);
		assertEquals("carol", ((UserInfo) hits.getAdapter().getItem(0)).getUser_name());
	}

	/** Followed topics: a topic unfollowed on its stream leaves the list. */
	@Test
	public void followedTopicsDropAnUnfollowedTopic() {
		logIn("alice", "alice123");
		api().topicAdd("开盘");
		TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView lv = list(topics, R.id.topic_list);
		tapRow(lv, 0);
		ShadowActivity.IntentForResult toStream = shadowOf(topics).getNextStartedActivityForResult();
		assertEquals("开盘", toStream.intent.getStringExtra("trends"));
		SelfActivity stream = Robolectric.buildActivity(SelfActivity.class, toStream.intent).setup().get();
		Button fsbtn = stream.findViewById(R.id.fsbtn);
		fsbtn.performClick();
		waitUntil(() -> fsbtn.getText().toString().equals("加关注"));
		back(stream);
		deliverResult(topics, toStream.intent, stream);
		assertEquals(null, lv.getAdapter().getView(0, null, lv).getTag());
		assertEquals(null, api().topicAttention().getTopics());
	}

	/** Black list: a user released from it leaves the screen's and the server's list. */
	@Test
	public void blackListReleasesAUser() {
		logIn("alice", "alice123");
		api().blackAdd("bob");
		Intent open = new Intent(context, BlackUserListActivity.class).putExtra("key", "BLACK").putExtra("uid", 10001L);
		BlackUserListActivity black = Robolectric.buildActivity(BlackUserListActivity.class, open).setup().get();
		ListView lv = black.findViewById(R.id.recommend_list);
		waitUntil(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delbtn).performClick();
		clickInDialog(R.id.delbtn);
		waitUntil(() -> "解除黑名单成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, lv.getAdapter().getView(0, null, lv).getTag());
		assertEquals(null, api().blackList().getBlackUsers());
	}

	/** Who recommended me (follow one, view one) and my own recommendations (withdraw one), with the counts on my page. */
	@Test
	public void recommendationListsFollowViewAndWithdraw() {
		logIn("bob", "bob123");
		api().recommendNew("alice", "老朋友");
		logIn("alice", "alice123");
		api().recommendNew("carol", "好博主");
		api().recommendNew("bob", "常发帖");
		ActivityController<UserInfoActivity> self = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity ui = self.get();
		waitUntil(() -> !text(ui, R.id.user_tjv).isEmpty());
		assertEquals("2", text(ui, R.id.tbtjtxt));
		assertEquals("1", text(ui, R.id.user_tjv));

		click(ui, R.id.tjlayout);
		RecommendListActivity atme = Robolectric.buildActivity(RecommendListActivity.class, shadowOf(ui).getNextStartedActivity())
				.setup().get();
		ListView lv = list(atme, R.id.recommend_list);
		assertEquals("共有1位博友在他的特别推荐里推荐了你", text(atme, R.id.countlayout));
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.btn).performClick();
		waitUntil(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		tapRow(lv, 0);
		clickInDialog(R.id.viewbtn);
		ShadowActivity.IntentForResult toBob = shadowOf(atme).getNextStartedActivityForResult();
		assertEquals(10002L, toBob.intent.getLongExtra("uid", 0));
		back(atme);
		assertEquals(1, shadowOf(atme).getResultIntent().getIntExtra("change", 0));

		Intent mine = new Intent(context, RecommendListActivity.class).putExtra("key", "RECOMMEND");
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, mine).setup().get();
		ListView rows = list(list, R.id.recommend_list);
		assertEquals("当前特别推荐2位博友", text(list, R.id.countlayout));
		tapRow(rows, 0);
		clickInDialog(R.id.btn3);
		waitUntil(() -> "取消推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前特别推荐1位博友", text(list, R.id.countlayout));
		assertEquals(1, api().recommendList(20, 1).getRclist().size());
		// back on my page the follow and recommend counts move with what was done
		self.pause().resume();
		assertEquals("1", text(ui, R.id.gztxt));
		assertEquals("1", text(ui, R.id.tbtjtxt));
	}

	/** Recommending a user from their profile, editing the reason from my list, and refusing oneself. */
	@Test
	public void recommendUserEditReasonAndNotOneself() {
		logIn("alice", "alice123");
		Intent open = new Intent(context, UserInfoActivity.class).putExtra("uid", 10002L).putExtra("key", "USER");
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		waitUntil(() -> text(ui, R.id.user_name).equals("bob"));
		click(ui, R.id.tjbtn);
		RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, shadowOf(ui).getNextStartedActivity()).setup()
				.get();
		click(rec, R.id.confirmbtn);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(rec, R.id.text, "值得关注");
		click(rec, R.id.confirmbtn);
		waitUntil(rec::isFinishing);
		assertEquals("推荐成功！", ShadowToast.getTextOfLatestToast());

		Intent mine = new Intent(context, RecommendListActivity.class).putExtra("key", "RECOMMEND");
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, mine).setup().get();
		ListView rows = list(list, R.id.recommend_list);
		tapRow(rows, 0);
		clickInDialog(R.id.btn2);
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		RecommendActivity edit = Robolectric.buildActivity(RecommendActivity.class, toEdit).setup().get();
		assertEquals("值得关注", text(edit, R.id.text));
		type(edit, R.id.text, "常发好帖");
		click(edit, R.id.confirmbtn);
		waitUntil(edit::isFinishing);
		deliverResult(list, toEdit, edit);
		assertEquals("推荐理由：常发好帖", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.desc)).getText().toString());
		assertEquals("常发好帖", api().recommendList(20, 1).getRclist().get(0).getRecommend_reason());

		Intent any = new Intent(context, RecommendActivity.class).putExtra("key", 1);
		RecommendActivity self = Robolectric.buildActivity(RecommendActivity.class, any).setup().get();
		type(self, R.id.username, "alice");
		type(self, R.id.text, "我自己");
		click(self, R.id.confirmbtn);
		assertEquals("不能推荐自己", ShadowToast.getTextOfLatestToast());
		assertEquals(1, api().recommendList(20, 1).getRclist().size());
	}
}
