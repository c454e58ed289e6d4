package soltezo.talrilia.ui;

import android.view.View;

public interface AdapterChangeListener2 {
	/**
	 * 此为界面刷新接口，view 为触发的控件。
	 */
	public void onChanged(View view, int op, int pos, String str);
}
