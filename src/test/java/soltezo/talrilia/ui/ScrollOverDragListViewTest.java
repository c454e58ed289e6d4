package soltezo.talrilia.ui;

import static org.junit.Assert.assertEquals;
import static soltezo.talrilia.ui.PullDownListViewTest.layout;
import static soltezo.talrilia.ui.PullDownListViewTest.touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soltezo.talrilia.convertView.StockitemView;

@RunWith(RobolectricTestRunner.class)
public class ScrollOverDragListViewTest {

	@Test
	public void dragByTheHandleReportsFromAndTo() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollOverDragListView list = new ScrollOverDragListView(activity, null);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b", "c", "d", "e" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StockitemView row = new StockitemView(activity);
				row.name.setText(getItem(position));
				return row;
			}
		});
		final List<String> drops = new ArrayList<String>();
		list.setDragListViewListener(new DragListViewListener() {
			public void onChanged(int dragSrcPosition, int dragPosition) {
				drops.add(dragSrcPosition + ">" + dragPosition);
			}
		});
		layout(list);
		int rowHeight = list.getChildAt(0).getHeight();
		int handleX = 320 - 10; // the handle is the right-most view of a stock row

		touch(list, MotionEvent.ACTION_DOWN, handleX, rowHeight / 2);
		touch(list, MotionEvent.ACTION_MOVE, handleX, rowHeight * 5 / 2);
		touch(list, MotionEvent.ACTION_UP, handleX, rowHeight * 5 / 2);
		// dropped below the last row: the row goes last
		touch(list, MotionEvent.ACTION_DOWN, handleX, rowHeight * 7 / 2);
		touch(list, MotionEvent.ACTION_UP, handleX, 470);
		// a drag that starts off the handle only scrolls, and one dropped in place moves nothing
		touch(list, MotionEvent.ACTION_DOWN, 20, rowHeight / 2);
		touch(list, MotionEvent.ACTION_UP, 20, rowHeight * 5 / 2);
		touch(list, MotionEvent.ACTION_DOWN, handleX, rowHeight / 2);
		touch(list, MotionEvent.ACTION_UP, handleX, rowHeight / 2 + 5);
		assertEquals("[0>2, 3>4]", drops.toString());
	}
}
