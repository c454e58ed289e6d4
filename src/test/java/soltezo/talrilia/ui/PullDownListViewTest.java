package soltezo.talrilia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownListViewTest {

	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 320, 480);
	}

	static void touch(View v, int action, int x, int y) {
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Idles the main looper until the timer-driven header settles (about 10 ms a step). */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastThresholdRefreshesAndFooterTapFetchesMore() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullDownListView pull = new PullDownListView(activity, null);
		activity.setContentView(pull);
		final int[] calls = new int[2];
		pull.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			public void onRefresh() {
				calls[0]++;
			}
			public void onMore() {
				calls[1]++;
			}
		});
		ListView list = pull.getListView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		pull.notifyDidLoad();
		shadowOf(Looper.getMainLooper()).idle();
		layout(pull);
		View header = pull.getChildAt(0);

		// below the 40dp threshold the header springs back without a refresh
		touch(list, MotionEvent.ACTION_DOWN, 100, 100);
		touch(list, MotionEvent.ACTION_MOVE, 100, 160);
		assertEquals(30, header.getLayoutParams().height);
		touch(list, MotionEvent.ACTION_UP, 100, 160);
		settle();
		assertEquals(0, header.getLayoutParams().height);
		assertEquals(0, calls[0]);

		touch(list, MotionEvent.ACTION_DOWN, 100, 100);
		touch(list, MotionEvent.ACTION_MOVE, 100, 160);
		touch(list, MotionEvent.ACTION_MOVE, 100, 260);
		touch(list, MotionEvent.ACTION_UP, 100, 260);
		settle();
		assertEquals(1, calls[0]);
		assertEquals(40, header.getLayoutParams().height);
		pull.notifyDidRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, header.getLayoutParams().height);

		layout(pull);
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(3, list.getPositionForView(footer));
		int y = (footer.getTop() + footer.getBottom()) / 2;
		touch(list, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls[1]);
		assertEquals(1, calls[0]);
	}
}
