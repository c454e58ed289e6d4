/*
 * Callback asking the UI to refresh, given an index, a type and a string.
 */
package soltezo.talrilia.adapter;

public interface AdapterChangeListener {
	/**
	 * 此为界面刷新接口。
	 */
	public void onChanged(int i, int type, String str);
}
