package soltezo.talrilia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that reports touches to an OnScrollOverListener: every down, move and up, a pull down
 * while the first row is at the top, and a pull up while the last rows are shown. A move the
 * listener handles does not scroll the list.
 */
public class ScrollOverListView extends ListView {
	private int mLastY;
	private int mBottomPosition;
	private boolean mHeaderMoving;
	private OnScrollOverListener mOnScrollOverListener;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every down passes here, also one a clickable row takes, so the move deltas always start
		// from it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = (int) ev.getRawY();
			mHeaderMoving = false;
			if (mOnScrollOverListener != null && mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnScrollOverListener == null) {
			return super.onTouchEvent(ev);
		}
		// Raw Y: the list itself moves while the header above it grows.
		final int y = (int) ev.getRawY();
		final int deltaY = y - mLastY;
		boolean handled = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				handled = mOnScrollOverListener.onMotionMove(ev, deltaY);
				final int childCount = getChildCount();
				if (!handled && childCount > 0) {
					if (deltaY > 0 && getFirstVisiblePosition() == 0
							&& getChildAt(0).getTop() >= getListPaddingTop()) {
						handled = mOnScrollOverListener.onListViewTopAndPullDown(deltaY);
						mHeaderMoving |= handled;
					} else if (deltaY < 0
							&& getFirstVisiblePosition() + childCount >= getCount() - mBottomPosition
							&& getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom()) {
						handled = mOnScrollOverListener.onListViewBottomAndPullUp(deltaY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handled = mOnScrollOverListener.onMotionUp(ev);
				break;
		}
		mLastY = y;
		if (handled) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The list still waits for this touch to end: a cancel clears its pressed row
				// and pending long press.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				ev.setAction(MotionEvent.ACTION_UP);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	/**
	 * Rows counted from the end that already count as the bottom for onListViewBottomAndPullUp.
	 */
	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	/**
	 * True once a pull of the current touch has moved the header.
	 */
	public boolean isHeaderMoving() {
		return mHeaderMoving;
	}

	public interface OnScrollOverListener {
		/**
		 * 到达最顶部时继续下拉，delta 为手指移动的像素（正数）。
		 */
		public boolean onListViewTopAndPullDown(int delta);

		/**
		 * 到达最底部时继续上拉，delta 为手指移动的像素（负数）。
		 */
		public boolean onListViewBottomAndPullUp(int delta);

		public boolean onMotionDown(MotionEvent ev);

		public boolean onMotionMove(MotionEvent ev, int delta);

		public boolean onMotionUp(MotionEvent ev);
	}
}
