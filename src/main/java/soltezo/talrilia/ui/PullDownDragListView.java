package soltezo.talrilia.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talrilia.weibo.R;

/**
 * PullDownListView over a ScrollOverDragListView, for the watch list whose rows can be dragged.
 * The "more" footer is shown only after setHaveMore(true).
 */
public class PullDownDragListView extends PullDownListView {
	public PullDownDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableMore(false);
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.pulldowndrag_list;
	}

	@Override
	public ScrollOverDragListView getListView() {
		return (ScrollOverDragListView) super.getListView();
	}

	/**
	 * 有下一页时显示"更多"
	 */
	public void setHaveMore(boolean haveMore) {
		enableMore(haveMore);
	}

	/**
	 * 没有下一页了，去掉"更多"
	 */
	public void hideFooterView() {
		enableMore(false);
		getListView().removeFooterView(mFooterView);
	}
}
