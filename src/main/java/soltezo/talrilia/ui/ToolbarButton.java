/*
 * Builds a tab cell in code from resource ids: an optional icon and an optional bold 13 sp label,
 * stacked by the owning bar. setSelection swaps the icon and the text colour between the normal
 * and the selected resources. A click is passed to the owning ToolBarView, which decides what gets
 * selected. The two framework constructors leave image at 0 and text at null, so they add no
 * children.
 */
package soltezo.talrilia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下方工具栏的按钮，分别有关于图片,描述 图片,描述选中 进行颜色选中
 * 
 */
public class ToolbarButton extends LinearLayout {
	/** 描述文字 **/
	private String text;
	/** 图片id **/
	private int image;
	/** 文字颜色 **/
	private int color;
	/** 选中后图片id **/
	private int selectedImage;
	/** 文字选中颜色 **/
	private int selectedColor;
	/** 底部遮罩层 **/
	private int maskImage;
	/** 是否选中标志 **/
	private boolean _isSelection = false;
	/** 容器toolbarview **/
	private ToolBarView toolbarView;
	/** 图片 **/
	private ImageView imageIcom;
	/** 描述文字 **/
	private TextView textView;
	/** 上下文 **/
	private Context context;

	public ToolbarButton(Context context) {
		super(context);
		init(context);
	}

	public ToolbarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ToolbarButton(Context context, String text, int image, int color,
			int selectedImage, int selectedColor, int maskImage) {
		super(context);
		this.text = text;
		this.image = image;
		this.color = color;
		this.selectedImage = selectedImage;
		this.selectedColor = selectedColor;
		this.maskImage = maskImage;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// An image id of 0 means no icon, and a null or empty text means no label; setSelection
		// later skips whichever one is missing.
		if (image != 0) {
			imageIcom = new ImageView(context);
			imageIcom.setImageResource(image);
			addView(imageIcom);
		}
		if (text != null && !text.equals("")) {
			textView = new TextView(context);
			textView.setText(text);
			textView.setTextSize(13);
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			// color holds a colour resource id and is resolved through the resources, not used as
			// an ARGB value.
			textView.setTextColor(context.getResources().getColor(color));
			addView(textView);
		}

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing until setToolBarView has been called, which
				// ToolBarView.addToolbarButton does.
				if (toolbarView != null) {
					toolbarView.toolbarButtonClick(ToolbarButton.this);
				}
			}
		});
	}

	/**
	 * 是否是选中状态
	 * @return
	 */
	public boolean isSelection() {
		return _isSelection;
	}

	/**
	 * 是否设置为选中状态
	 * @param isSelection
	 */
	public void setSelection(boolean isSelection) {
		// Only changes the look of this button; ToolBarView.setSelection deselects the other
		// buttons.
		this._isSelection = isSelection;
		if (_isSelection) {
			if (imageIcom != null)
				imageIcom.setImageResource(selectedImage);
			if (textView != null)
				textView.setTextColor(context.getResources().getColor(
						selectedColor));

		} else {
			if (imageIcom != null)
				imageIcom.setImageResource(image);
			if (textView != null)
				textView.setTextColor(context.getResources().getColor(color));
		}
	}

	/**
	 * Set by ToolBarView.addToolbarButton.
	 */
	public void setToolBarView(ToolBarView toolbarView) {
		this.toolbarView = toolbarView;
	}
}
