/*
 * Wraps a ScrollOverListView under an inflated header panel and adds pull-to-refresh and a
 * load-more footer. The list view reports top pull-down, bottom pull-up and touch events through
 * the OnScrollOverListener methods. These grow or shrink the header by half the finger delta and
 * move the header state between idle, below the threshold and over it. On release, a Timer task
 * steps the header down either to zero or to DEFAULT_HEADER_VIEW_HEIGHT, and the second case
 * starts a refresh. The timer tasks apply view changes by posting messages to mUIHandler, and
 * callers must answer each onRefresh or onMore with notifyDidRefresh or notifyDidMore to clear the
 * busy flags.
 */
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

public class PullDownListView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {
	private final static String TAG = "PullDownListView";
	
	private final static int HEADER_VIEW_STATE_IDLE = 0; // 初始状态
	private final static int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1; // 下拉状态未超
	private final static int HEADER_VIEW_STATE_OVER_HEIGHT = 2; // 下拉刷新

	private final static int WHAT_DID_LOAD_DATA = 1;
	private final static int WHAT_ON_REFRESH = 2; // 正在刷新
	private final static int WHAT_DID_REFRESH = 3; // 刷新完毕
	private final static int WHAT_SET_HEADER_HEIGHT = 4; //设置下拉高度
	private final static int WHAT_DID_MORE = 5; //加载更多完毕
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Finger travel in pixels, measured from the touch-down point, before onMotionMove starts
	 * shrinking a visible header; the attribute constructor converts it from dip.
	 */
	private int START_PULL_DEVIATION = 50;
	/**
	 * Pixels taken off the header on each 10 ms tick of the hide and show timer tasks.
	 */
	private int AUTO_INCREMENTAL = 10;
	/**
	 * A release at or above this height snaps the header back to it and triggers a refresh; below
	 * it the header collapses.
	 */
	private int DEFAULT_HEADER_VIEW_HEIGHT = 40; // 超过此高度才进行刷新操作。

	private boolean mEnableMore = true; //默认打开功能
	/**
	 * Moves between IDLE, NOT_OVER_HEIGHT and OVER_HEIGHT only through checkHeaderViewState,
	 * except that a full push-back and a finished refresh reset it to IDLE.
	 */
	private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;
	private TextView mHeaderTextView;
	private TextView mHeaderViewDateView;
	private ImageView mHeaderArrowView;
	private View mHeaderLoadingView;
	private LinearLayout.LayoutParams mHeaderViewParams;
	private RotateAnimation mRotateOTo180Animation;
	private RotateAnimation mRotate180To0Animation;
	private ScrollOverListView mListView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	protected View mFooterView;
	private View mHeaderView;
	private OnPullDownListener mOnPullDownListener;

	/**
	 * Set by doRefresh or ShowHeaderViewTask and cleared only by WHAT_DID_REFRESH, so onRefresh
	 * fires at most once until notifyDidRefresh is called.
	 */
	private boolean mIsRefreshing;
	/**
	 * Set by a footer click or an auto fetch and cleared only by WHAT_DID_MORE, which blocks
	 * repeated onMore calls.
	 */
	private boolean mIsFetchMoreing;
	/**
	 * True while a finger is down; the running timer task cancels itself on its next tick when it
	 * sees it.
	 */
	private boolean mIsDown;
	private boolean mIsPullUpDone; //是否已经执行向上收起下拉刷新面板动画来隐藏下拉刷新面板
	private boolean mEnableAutoFetchMore;

	/**
	 * Working header height in pixels. setHeaderHeight keeps it in step with the layout params,
	 * but pull-down and the timer tasks change it first and apply it afterwards.
	 */
	private int mHeaderIncremental;
	/**
	 * Raw Y at touch-down; it is not updated during the move, so onMotionMove measures the total
	 * travel.
	 */
	private float mMotionDownLastY;
	/**
	 * Minimum number of data rows, footers excluded, before the footer is shown or an auto fetch
	 * fires; -1 turns both off, and 0 always passes.
	 */
	private int count = 0; //fillscreen的个数

	/**
	 * This constructor keeps the three pixel thresholds at their literal values and does no dip
	 * conversion.
	 */
	public PullDownListView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		START_PULL_DEVIATION = AndroidHelper.dip2px(context, START_PULL_DEVIATION); 
		AUTO_INCREMENTAL = AndroidHelper.dip2px(context, AUTO_INCREMENTAL);
		DEFAULT_HEADER_VIEW_HEIGHT = AndroidHelper.dip2px(context, DEFAULT_HEADER_VIEW_HEIGHT);
		initHeaderViewAndFooterViewAndListView(context);
	}
	
	/**
	 * All three notify methods only post a message, so the handler does the view work on its own
	 * looper's thread.
	 */
	public void notifyDidLoad() {
		mUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
	}
	
	public void notifyDidRefresh() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}
	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs this
     * view.
     */
    private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
				{
					// Only the shared params object changes here; setLayoutParams is not called,
					// so the header takes the new height on the next layout pass.
					mHeaderViewParams.height = 0;
					mHeaderLoadingView.setVisibility(View.GONE);
					mHeaderTextView.setText("下拉可以刷新");
					// The date view is looked up only here, which is why WHAT_DID_REFRESH checks
					// it for null.
					mHeaderViewDateView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
					mHeaderViewDateView.setVisibility(View.VISIBLE);
					mHeaderViewDateView.setText("更新于：" + dateFormat.format(new Date(System.currentTimeMillis())));
					mHeaderArrowView.setVisibility(View.VISIBLE);
					if(mEnableMore){
						showFooterView();
					}
				}
				break;
				// The sender has already set mIsRefreshing; this case swaps the arrow for the
				// spinner and calls the listener on the handler's thread.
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
					// Collapses the header and sets mHeaderIncremental back to zero.
					setHeaderHeight(0);
					if(mEnableMore){
						showFooterView();
					}
					break;
				// Applies the height that doRefresh or a timer task stored in mHeaderIncremental.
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

	/**
	 * 注册刷新事件
	 * @param onPullDownListener
	 */
	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		// Replaces the no-op listener set during init.
		mOnPullDownListener = onPullDownListener;
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/**
	 * 自动取加载更多
	 * @param enable
	 * @param bottomPosition
	 */
	public void enableAutoFetchMore(boolean enable, int bottomPosition) {
		// bottomPosition is passed to the list view's setBottomPosition; turning the feature on
		// shows the footer spinner at once.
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

		// init headerview和它的动画
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);
		// This one params object is kept and reused for every header height change.
		mHeaderViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mHeaderView, 0, mHeaderViewParams);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderArrowView = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoadingView = mHeaderView.findViewById(R.id.pulldown_header_loading);
		// The arrow turns half a circle about its centre when the threshold is crossed, and
		// setFillAfter keeps it in the turned pose after the animation ends.
		mRotateOTo180Animation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateOTo180Animation.setDuration(250);
		mRotateOTo180Animation.setFillAfter(true);
		mRotate180To0Animation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotate180To0Animation.setDuration(250);
		mRotate180To0Animation.setFillAfter(true);
		
		// init footer view
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A second tap before notifyDidMore does nothing, because the flag is cleared only
				// by WHAT_DID_MORE.
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});

		// The body layout must hold a ScrollOverListView with id pull_list for the cast on the
		// next line to work.
		View mBodyView = LayoutInflater.from(context).inflate(getBodyLayout(), null);
		mListView = (ScrollOverListView) mBodyView.findViewById(R.id.pull_list);
		mListView.setOnScrollOverListener(this);
		// A zero cache color hint turns off the list's solid-colour scrolling cache.
		mListView.setCacheColorHint(0);
		addView(mBodyView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// A no-op default, so the callbacks have a target before setOnPullDownListener is called.
		mOnPullDownListener = new OnPullDownListener() {
			public void onRefresh() {
				// do nothing
			}
			public void onMore() {
				// do nothing
			}
		};
	}
	
	/**
	 * Layout of the list body. Its list has the id pull_list.
	 */
	protected int getBodyLayout() {
		return R.layout.pulldown_list;
	}

	/**
	 * The arrow animates only when the state changes. From IDLE, staying below the threshold
	 * leaves the state IDLE. Example with a 40 px threshold: height 45 gives OVER_HEIGHT and flips
	 * the arrow, then height 30 gives NOT_OVER_HEIGHT and flips it back.
	 */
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

	/**
	 * It touches the view's layout, so call it on the UI thread; the timer tasks reach it through
	 * WHAT_SET_HEADER_HEIGHT.
	 */
	private void setHeaderHeight(int height) {
		mHeaderIncremental = height;
		mHeaderViewParams.height = height;
		mHeaderView.setLayoutParams(mHeaderViewParams);
	}

	private void showFooterView() {
		// The footer is added only once and only when isFillScreenItem passes. Setting the same
		// adapter again makes the list pick up the new footer.
		if (mListView.getFooterViewsCount() == 0 && isFillScreenItem()) {
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mListView.getAdapter());
		}
	}
	/**
	 * 显示更多
	 */
	public void refreshMoreView(){
		// Shows the footer when there are enough rows and otherwise takes it out of the list.
		if(isFillScreenItem()){
			if(null != mFooterView){
				mFooterView.setVisibility(View.VISIBLE);
			}
		}else{
			if(null != mFooterView){
				mListView.removeFooterView(mFooterView);
			}
		}
	}

	/**
	 * 判断currentCount和count 数目
	 * @return
	 */
	private boolean isFillScreenItem() {
		// With count 10 and one footer, an adapter count of 11 gives 10 data rows and returns
		// true, while 10 gives 9 and returns false.
		if (count == -1) {
			return false;
		}

		int listNum = 0;
		if(mListView.getAdapter() != null){
			listNum = mListView.getAdapter().getCount();
		}
		int currentCount = listNum - mListView.getFooterViewsCount();
		if(currentCount < count){
			return false;
		}else{
			return true;
		}
	}

	public boolean onListViewTopAndPullDown(int delta) {
		// Pull-down is ignored while refreshing or when the list holds only footers. Otherwise the
		// header grows by half the delta, rounded up, so a delta of -7 gives 4 px.
		if (!mIsRefreshing && (mListView.getCount() - mListView.getFooterViewsCount()) != 0) {
			// 对于非刷新状态，直接让下拉布局的高度增加。
			int incremental = Math.abs(delta);
			incremental = (int) Math.ceil(incremental / 2.0);
			mHeaderIncremental += incremental;
			if (mHeaderIncremental >= 0) {
				setHeaderHeight(mHeaderIncremental);
				checkHeaderViewState(); // 检查一下，看header的状态有没有发生变化。
			}
			return true;
		}
		return false;
	}

	public boolean onListViewBottomAndPullUp(int delta) {
		// Returns true only when it starts a fetch: auto fetch must be on, no fetch running, and
		// enough rows present.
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

	/**
	 * Returning false leaves the down event to the list. Setting mIsDown stops any running hide or
	 * show task on its next tick.
	 */
	public boolean onMotionDown(MotionEvent event) {
		mIsDown = true;
		mIsPullUpDone = false;
		mMotionDownLastY = event.getRawY();
		return false;
	}

	/**
	 * Once the finger has travelled START_PULL_DEVIATION, upward moves (delta < 0) shrink a
	 * visible header by half the delta. Example: header 20, delta -50, so 25 is taken off and 20 -
	 * 25 = -5, which is clamped to 0. Reaching zero sets mIsPullUpDone, and shrinking stops until
	 * the next touch-down. The method returns false when the header is hidden or the finger moves
	 * down.
	 */
	public boolean onMotionMove(MotionEvent ev, int delta) {
		// delta 是滑动的像素
		if (!mIsPullUpDone) {
			// 在滑动的过程中，实时调整header的大小，让其跟随用户的拉动而增长或者缩短。
			int surplusHeight = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
			if (surplusHeight >= START_PULL_DEVIATION) {
				// 通过增量的计算，得出最新的header大小。
				int incremental = Math.abs(delta);
				incremental = (int) Math.ceil(incremental / 2.0);
				if (mHeaderViewParams.height > 0 && delta < 0) {
					mHeaderIncremental -= incremental;
					if (mHeaderIncremental > 0) {
						setHeaderHeight(mHeaderIncremental);
						checkHeaderViewState(); // 检查一下，看header的状态有没有发生变化。
						return true;
					} else {
						// 如果增量减到零了，说明已经把下拉刷新的面板收回去了。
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

	/**
	 * Example with a 40 px threshold and 10 px step: a header at 55 is shown by the show task as
	 * 45, then 35 is clamped to 40 and a refresh starts. A header at 25 is hidden by the hide task
	 * as 15, then 5, then 0.
	 */
	public boolean onMotionUp(MotionEvent event) {
		mIsDown = false;

		if (mHeaderViewParams.height > 0) {
			int tmpHeaderViewHeight = mHeaderIncremental - DEFAULT_HEADER_VIEW_HEIGHT;
			// A daemon Timer; each task ticks every 10 ms from now until it cancels itself.
			Timer timer = new Timer(true);
			if (tmpHeaderViewHeight < 0) {
				// 直接隐藏下拉刷新面板
				timer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, 10);
				return true;
			} else {
				// 回弹一下下拉刷新面板
				timer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, 10);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * 手动刷新
	 */
	public void doRefresh() {
		// Sets the text directly, so call this on the UI thread. The header opens to threshold
		// height, and a refresh starts unless one is already running.
		mHeaderTextView.setText("载入中");
		mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
		mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
		}
	}

	public boolean isEnableMore() {
		return mEnableMore;
	}
	/**
	 * 是否可加载更多
	 * @param mEnableMore
	 */
	public void enableMore(boolean mEnableMore) {
		// Read only when a load or a refresh finishes, so turning it off does not remove a footer
		// that is already shown.
		this.mEnableMore = mEnableMore;
	}

	/**
	 * onRefresh is called from the handler. Each call must be answered with notifyDidRefresh, and
	 * each onMore with notifyDidMore.
	 */
	public interface OnPullDownListener {
		/**
		 * header向下拉超过一定高度后松开后执行刷新动作。
		 */
		public void onRefresh();

		/**
		 * 底部新增加载更多按钮后，点击按钮时执行加载更多动作。
		 */
		public void onMore();
	}
	/**
	 * header下拉未超过控制高度时自动收缩隐藏的动画
	 * @ClassName: HideHeaderViewTask 
	 */
	class HideHeaderViewTask extends TimerTask {
		/**
		 * Runs on the timer thread and changes views only through messages. It cancels itself when
		 * a finger is down or when the height reaches 0.
		 */
		public void run() {
			if (mIsDown) {
				cancel();
			} else {
				mHeaderIncremental = mHeaderIncremental - AUTO_INCREMENTAL;
				if (mHeaderIncremental > 0) {
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				} else {
					mHeaderIncremental = 0;
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					cancel();
				}
			}
		}
	}
	/**
	 * header刷新区域弹动动画
	 * @ClassName: ShowHeaderViewTask 
	 */
	class ShowHeaderViewTask extends TimerTask {
		/**
		 * Steps down until the height is no more than the threshold, clamps it there, starts a
		 * refresh if none is running, then cancels itself.
		 */
		public void run() {
			if (mIsDown) {
				// 手指点到了屏幕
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
	
	public boolean isHeaderMoving(){
		return mListView.isHeaderMoving();
	}

	/**
	 * Set this to -1 to turn off the footer and auto fetch.
	 */
	public void setCount(int mCount) {
		this.count = mCount;
	}
}
