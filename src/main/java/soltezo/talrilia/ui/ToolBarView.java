/*
 * Lays out ToolbarButton children in one row with equal weights and keeps at most one of them
 * selected. Adding a button hands it a reference back to this bar. The first button added is
 * selected automatically. A button's click returns through toolbarButtonClick, which selects that
 * button and reports its index to OnBarButtonClick.
 */
package soltezo.talrilia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * tab bar
 * 
 */
public class ToolBarView extends LinearLayout {
	/** 点击toolbar接口 **/
	private OnBarButtonClick onBarButtonClick;
	/** 选中的index **/
	private int selectedIndex = -1;
	/** 所有按钮 **/
	List<ToolbarButton> buttons;
	
	public ToolBarView(Context context) {
		super(context);
	}

	public ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 添加按钮
	 * @param toolbarButton
	 */
	public void addToolbarButton(ToolbarButton toolbarButton) {
		if (buttons == null) {
			buttons = new ArrayList<ToolbarButton>();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 with wrap_content gives each button an equal share of the space left over.
		lp.weight = 1;

		toolbarButton.setOrientation(LinearLayout.VERTICAL);
		toolbarButton.setGravity(Gravity.CENTER);
		// Without this back-reference, the button's click would never reach toolbarButtonClick.
		toolbarButton.setToolBarView(this);

		buttons.add(toolbarButton);
		addToView(toolbarButton, lp);
	}

	private void addToView(ToolbarButton toolbarButton,
			LinearLayout.LayoutParams lp) {
		addView(toolbarButton, lp);

		// selectedIndex stays -1 only until the first button is added, so that first button
		// becomes selected.
		if (selectedIndex == -1) {
			setSelection(0);
		}
	}

	/**
	 * 将某个设置为选中
	 * @param index
	 */
	public void setSelection(int index) {
		// An out-of-range index deselects every button and leaves selectedIndex unchanged.
		// Re-selecting a button that is already selected does not update selectedIndex.
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				ToolbarButton tbb = buttons.get(i);
				if (i == index) {
					if (!tbb.isSelection()) {
						selectedIndex = index;
						tbb.setSelection(true);
					}
				} else {
					if (tbb.isSelection()) {
						tbb.setSelection(false);
					}
				}
			}
		}
	}

	/**
	 * 点击按钮
	 * @param toolbarButton
	 */
	public void toolbarButtonClick(ToolbarButton toolbarButton) {
		// Buttons are matched by identity, and a button not in the list is ignored. The listener
		// fires even when the same index is clicked again.
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				ToolbarButton tbb = buttons.get(i);
				if (tbb == toolbarButton) {
					setSelection(i);
					if(onBarButtonClick!=null){
						onBarButtonClick.OnClick(i);
					}
					break;
				}
			}
		}
	}
	public interface OnBarButtonClick {
		public void OnClick(int index);
	}
	/**
	 * 设置底部 toolbar click
	 * @param onBarButtonClick
	 */
	public void setOnBarButtonClick(OnBarButtonClick onBarButtonClick) {
		this.onBarButtonClick = onBarButtonClick;
	}
}
