package soltezo.talrilia.ui;

public interface DragListViewListener {
	/**
	 * 拖动结束：第 dragSrcPosition 项放到了第 dragPosition 项的位置。
	 */
	public void onChanged(int dragSrcPosition, int dragPosition);
}
