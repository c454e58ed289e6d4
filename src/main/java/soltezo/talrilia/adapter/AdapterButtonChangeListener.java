/*
 * Callback asking the UI to refresh, given an index, two views and a string.
 */
package soltezo.talrilia.adapter;

import android.view.View;

public interface AdapterButtonChangeListener {
	/**
	 * 此为界面刷新接口。
	 */
	public void onChanged(int i, View listview, View imageview,String str);
}
