package soltezo.talrilia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrilia.weibo.R;

/**
 * ScrollOverListView whose rows can be dragged to a new place by their drag_list_item_image
 * handle. A copy of the row follows the finger; on release the listener gets the row's old and
 * new position.
 */
public class ScrollOverDragListView extends ScrollOverListView {
	private DragListViewListener mDragListViewListener;
	private BitmapDrawable mDragImage; // 跟随手指的行图像，拖动时不为空
	private int mDragSrcPosition;
	private int mDragOffset; // 手指到行顶部的距离

	public ScrollOverDragListView(Context context) {
		super(context);
	}

	public ScrollOverDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListViewListener(DragListViewListener dragListViewListener) {
		mDragListViewListener = dragListViewListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragListViewListener != null
				&& startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragImage == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				Rect r = mDragImage.getBounds();
				mDragImage.setBounds(r.left, y - mDragOffset, r.right, y - mDragOffset + r.height());
				invalidate();
				// Near the top or bottom edge the list scrolls, so rows off screen can be reached.
				if (y < getHeight() / 4) {
					scrollListBy(-r.height() / 4);
				} else if (y > getHeight() * 3 / 4) {
					scrollListBy(r.height() / 4);
				}
				break;
			case MotionEvent.ACTION_UP:
				int to = pointToPosition((int) ev.getX(), y);
				int last = getCount() - getFooterViewsCount() - 1;
				if (to == INVALID_POSITION || to > last) {
					to = y < 0 ? 0 : last;
				}
				int from = mDragSrcPosition;
				resetTouch();
				if (to != from) {
					mDragListViewListener.onChanged(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				resetTouch();
				break;
		}
		return true;
	}

	/**
	 * A drag starts when the down hits the handle of a row.
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.drag_list_item_image);
		if (handle == null) {
			return false;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y)) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		mDragImage = new BitmapDrawable(getResources(), bitmap);
		mDragImage.setAlpha(200);
		mDragImage.setBounds(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
		getOverlay().add(mDragImage);
		mDragSrcPosition = position;
		mDragOffset = y - row.getTop();
		return true;
	}

	/**
	 * Ends a drag without moving anything.
	 */
	public void resetTouch() {
		if (mDragImage != null) {
			getOverlay().remove(mDragImage);
			mDragImage = null;
		}
	}
}
