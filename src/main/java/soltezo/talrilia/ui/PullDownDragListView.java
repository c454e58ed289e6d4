package soltezo.talrilia.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import soltezo.talrilia.helper.AndroidHelper;

/**
 * PullDownListView over a ScrollOverDragListView, for the watch list whose rows can be dragged.
 * The "more" footer is shown only after setHaveMore(true).
 */
public class PullDownDragListView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {
	private final static int HEADER_VIEW_STATE_IDLE = 0; // 初始状态
	private final static int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1; // 下拉状态未超
	private final static int HEADER_VIEW_STATE_OVER_HEIGHT = 2; // 下拉刷新

	private final static int WHAT_DID_LOAD_DATA = 1;
	private final static int WHAT_ON_REFRESH = 2; // 正在刷新
	private final static int WHAT_DID_REFRESH = 3; // 刷新完毕
	private final static int WHAT_SET_HEADER_HEIGHT = 4; //设置下拉高度
	private final static int WHAT_DID_MORE = 5; //加载更多完毕

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private int START_PULL_DEVIATION = 50;
	private int AUTO_INCREMENTAL = 10;
	private int DEFAULT_HEADER_VIEW_HEIGHT = 40; // 超过此高度才进行刷新操作。

	private boolean mHaveMore = false; // 还有下一页时才显示"更多"
	private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;
	private TextView mHeaderTextView;
	private TextView mHeaderViewDateView;
	private ImageView mHeaderArrowView;
	private View mHeaderLoadingView;
	private LinearLayout.LayoutParams mHeaderViewParams;
	private RotateAnimation mRotateOTo180Animation;
	private RotateAnimation mRotate180To0Animation;
	private ScrollOverDragListView mListView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	private View mFooterView;
	private View mHeaderView;
	private OnPullDownListener mOnPullDownListener;

	private boolean mIsRefreshing;
	private boolean mIsFetchMoreing;
	private boolean mIsDown;
	private boolean mIsPullUpDone;
	private boolean mEnableAutoFetchMore;

	private int mHeaderIncremental;
	private float mMotionDownLastY;
	private int count = 0;

	public PullDownDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		START_PULL_DEVIATION = AndroidHelper.dip2px(context, START_PULL_DEVIATION);
		AUTO_INCREMENTAL = AndroidHelper.dip2px(context, AUTO_INCREMENTAL);
		DEFAULT_HEADER_VIEW_HEIGHT = AndroidHelper.dip2px(context, DEFAULT_HEADER_VIEW_HEIGHT);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public void notifyDidLoad() {
		mUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
	}

	public void notifyDidRefresh() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					mHeaderViewParams.height = 0;
					mHeaderLoadingView.setVisibility(View.GONE);
					mHeaderTextView.setText("下拉可以刷新");
					mHeaderViewDateView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
					mHeaderViewDateView.setVisibility(View.VISIBLE);
					mHeaderViewDateView.setText("更新于：" + dateFormat.format(new Date(System.currentTimeMillis())));
					mHeaderArrowView.setVisibility(View.VISIBLE);
					showFooterView();
					break;
				case WHAT_ON_REFRESH:
					mHeaderArrowView.clearAnimation();
					mHeaderArrowView.setVisibility(View.INVISIBLE);
					mHeaderLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onRefresh();
					break;
				case WHAT_DID_REFRESH:
					mIsRefreshing = false;
					mHeaderViewState = HEADER_VIEW_STATE_IDLE;
					mHeaderArrowView.setVisibility(View.VISIBLE);
					mHeaderLoadingView.setVisibility(View.GONE);
					if (null != mHeaderViewDateView) {
						mHeaderViewDateView.setText("更新于：" + dateFormat.format(new Date(System.currentTimeMillis())));
					}
					setHeaderHeight(0);
					showFooterView();
					break;
				case WHAT_SET_HEADER_HEIGHT:
					setHeaderHeight(mHeaderIncremental);
					break;
				case WHAT_DID_MORE:
					mIsFetchMoreing = false;
					mFooterTextView.setText("更多");
					mFooterLoadingView.setVisibility(View.GONE);
					break;
			}
		}
	};

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		mOnPullDownListener = onPullDownListener;
	}

	public ScrollOverDragListView getListView() {
		return mListView;
	}

	/**
	 * 自动取加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int bottomPosition) {
		if (enable) {
			mListView.setBottomPosition(bottomPosition);
			mFooterLoadingView.setVisibility(View.VISIBLE);
		} else {
			mFooterTextView.setText("更多");
			mFooterLoadingView.setVisibility(View.GONE);
		}
		mEnableAutoFetchMore = enable;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);
		mHeaderViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mHeaderView, 0, mHeaderViewParams);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderArrowView = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoadingView = mHeaderView.findViewById(R.id.pulldown_header_loading);
		mRotateOTo180Animation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateOTo180Animation.setDuration(250);
		mRotateOTo180Animation.setFillAfter(true);
		mRotate180To0Animation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotate180To0Animation.setDuration(250);
		mRotate180To0Animation.setFillAfter(true);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});

		View mBodyView = LayoutInflater.from(context).inflate(R.layout.pulldowndrag_list, null);
		mListView = (ScrollOverDragListView) mBodyView.findViewById(R.id.drag_list);
		mListView.setOnScrollOverListener(this);
		mListView.setCacheColorHint(0);
		addView(mBodyView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		mOnPullDownListener = new OnPullDownListener() {
			public void onRefresh() {
			}
			public void onMore() {
			}
		};
	}

	private void checkHeaderViewState() {
		if (mHeaderViewParams.height >= DEFAULT_HEADER_VIEW_HEIGHT) {
			if (mHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT) {
				mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
				mHeaderTextView.setText("松开可以刷新");
				mHeaderArrowView.startAnimation(mRotateOTo180Animation);
			}
		} else {
			if (mHeaderViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT && mHeaderViewState != HEADER_VIEW_STATE_IDLE) {
				mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
				mHeaderTextView.setText("下拉可以刷新");
				mHeaderArrowView.startAnimation(mRotate180To0Animation);
			}
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderIncremental = height;
		mHeaderViewParams.height = height;
		mHeaderView.setLayoutParams(mHeaderViewParams);
	}

	private void showFooterView() {
		if (mHaveMore && mListView.getFooterViewsCount() == 0 && isFillScreenItem()) {
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mListView.getAdapter());
		}
	}

	/**
	 * 有下一页时显示"更多"
	 */
	public void setHaveMore(boolean haveMore) {
		mHaveMore = haveMore;
	}

	/**
	 * 没有下一页了，去掉"更多"
	 */
	public void hideFooterView() {
		mHaveMore = false;
		mListView.removeFooterView(mFooterView);
	}

	private boolean isFillScreenItem() {
		if (count == -1) {
			return false;
		}
		int listNum = 0;
		if (mListView.getAdapter() != null) {
			listNum = mListView.getAdapter().getCount();
		}
		int currentCount = listNum - mListView.getFooterViewsCount();
		return currentCount >= count;
	}

	public boolean onListViewTopAndPullDown(int delta) {
		if (!mIsRefreshing && (mListView.getCount() - mListView.getFooterViewsCount()) != 0) {
			int incremental = (int) Math.ceil(Math.abs(delta) / 2.0);
			mHeaderIncremental += incremental;
			if (mHeaderIncremental >= 0) {
				setHeaderHeight(mHeaderIncremental);
				checkHeaderViewState();
			}
			return true;
		}
		return false;
	}

	public boolean onListViewBottomAndPullUp(int delta) {
		if (mEnableAutoFetchMore && !mIsFetchMoreing) {
			if (isFillScreenItem()) {
				mIsFetchMoreing = true;
				mFooterTextView.setText("加载更多中...");
				mFooterLoadingView.setVisibility(View.VISIBLE);
				mOnPullDownListener.onMore();
				return true;
			}
		}
		return false;
	}

	public boolean onMotionDown(MotionEvent event) {
		mIsDown = true;
		mIsPullUpDone = false;
		mMotionDownLastY = event.getRawY();
		return false;
	}

	public boolean onMotionMove(MotionEvent ev, int delta) {
		if (!mIsPullUpDone) {
			int surplusHeight = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
			if (surplusHeight >= START_PULL_DEVIATION) {
				int incremental = (int) Math.ceil(Math.abs(delta) / 2.0);
				if (mHeaderViewParams.height > 0 && delta < 0) {
					mHeaderIncremental -= incremental;
					if (mHeaderIncremental > 0) {
						setHeaderHeight(mHeaderIncremental);
						checkHeaderViewState();
						return true;
					} else {
						mHeaderViewState = HEADER_VIEW_STATE_IDLE;
						mHeaderIncremental = 0;
						setHeaderHeight(mHeaderIncremental);
						mIsPullUpDone = true;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	public boolean onMotionUp(MotionEvent event) {
		mIsDown = false;
		if (mHeaderViewParams.height > 0) {
			Timer timer = new Timer(true);
			if (mHeaderIncremental - DEFAULT_HEADER_VIEW_HEIGHT < 0) {
				timer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, 10);
			} else {
				timer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, 10);
			}
			return true;
		}
		return false;
	}

	/**
	 * 手动刷新
	 */
	public void doRefresh() {
		mHeaderTextView.setText("载入中");
		mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
		mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
		}
	}

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	class HideHeaderViewTask extends TimerTask {
		public void run() {
			if (mIsDown) {
				cancel();
			} else {
				mHeaderIncremental = mHeaderIncremental - AUTO_INCREMENTAL;
				if (mHeaderIncremental <= 0) {
					mHeaderIncremental = 0;
					cancel();
				}
				mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
			}
		}
	}

	class ShowHeaderViewTask extends TimerTask {
		public void run() {
			if (mIsDown) {
				cancel();
			} else {
				mHeaderIncremental = mHeaderIncremental - AUTO_INCREMENTAL;
				if (mHeaderIncremental > DEFAULT_HEADER_VIEW_HEIGHT) {
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				} else {
					mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					if (!mIsRefreshing) {
						mIsRefreshing = true;
						mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
					}
					cancel();
				}
			}
		}
	}

	public void setCount(int mCount) {
		this.count = mCount;
	}
}
