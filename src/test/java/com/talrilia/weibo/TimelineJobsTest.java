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

import android.app.Activity;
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
		s.writebtn.performClick();
		Intent w = shadowOf(home).getNextStartedActivity();
		assertEquals(WriteActivity.class.getName(), w.getComponent().getClassName());
		assertEquals(0, w.getIntExtra("key", -1));
	}
}
