package soltezo.talrilia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.talrilia.weibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellButtonTest {

	@Test
	public void editModeShowsDeleteWhichCallsTheDeleteListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CellButton cb = new CellButton(activity);
		final CellButton[] clicked = new CellButton[2];
		cb.setOnButtonClick(new CellButton.OnButtonClick() {
			public void OnClick(CellButton cellButton) {
				clicked[0] = cellButton;
			}
		});
		cb.setOnDelButtonClick(new CellButton.OnDelButtonClick() {
			public void OnClick(CellButton cellButton) {
				clicked[1] = cellButton;
			}
		});
		View delbtn = cb.findViewById(R.id.delbtn);
		assertEquals(View.GONE, delbtn.getVisibility());
		cb.isEdit(true);
		assertEquals(View.VISIBLE, delbtn.getVisibility());
		delbtn.performClick();
		assertSame(cb, clicked[1]);
		assertSame(null, clicked[0]);
		cb.findViewById(R.id.btn).performClick();
		assertSame(cb, clicked[0]);
		cb.isEdit(false);
		assertEquals(View.GONE, delbtn.getVisibility());
	}
}
