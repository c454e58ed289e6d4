package soltezo.talrilia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

/**
 * One account row of the cellbutton layout: the name, a mark for the current account and, in edit
 * mode, a delete button.
 */
public class CellButton extends LinearLayout {
	private TextView text;
	private Button delbtn;
	private ImageView sel;
	private OnButtonClick onButtonClick;
	private OnDelButtonClick onDelButtonClick;

	public CellButton(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cellbutton, this);
		text = (TextView) findViewById(R.id.text);
		delbtn = (Button) findViewById(R.id.delbtn);
		sel = (ImageView) findViewById(R.id.sel);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onButtonClick != null)
					onButtonClick.OnClick(CellButton.this);
			}
		});
		delbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onDelButtonClick != null)
					onDelButtonClick.OnClick(CellButton.this);
			}
		});
	}

	public void setText(String str) {
		text.setText(str);
	}

	/**
	 * 编辑状态下显示删除按钮
	 */
	public void isEdit(boolean edit) {
		delbtn.setVisibility(edit ? View.VISIBLE : View.GONE);
	}

	/**
	 * 标记当前账号
	 */
	public void isSelected(boolean selected) {
		sel.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	public void setOnDelButtonClick(OnDelButtonClick onDelButtonClick) {
		this.onDelButtonClick = onDelButtonClick;
	}

	public interface OnButtonClick {
		public void OnClick(CellButton cellButton);
	}

	public interface OnDelButtonClick {
		public void OnClick(CellButton cellButton);
	}
}
