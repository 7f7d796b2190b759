/*
 * Lays out a vertical strip of header, refreshable child and footer, and turns a vertical drag
 * that starts at the content's top or bottom into a pull that grows the header or footer.
 * onInterceptTouchEvent and onTouchEvent both use startDragIfPulled to decide when a drag begins.
 * pullEvent maps finger travel to the loading layout's height and switches between PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH, and lifting the finger either enters REFRESHING, which calls the
 * listener, or resets. mMode fixes the allowed directions while mCurrentMode records the one in
 * use. A refresh lasts until onRefreshComplete, and touches are ignored meanwhile.
 */
package net.taltaria.lottery.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载：竖排的 LinearLayout，中间是可刷新的 View（getRefreshableView()），
 * 上面是下拉时出现的头，下面是上拉时出现的尾。
 * 内容在顶部时往下拉、在底部时往上拉，拉过一定距离松手就进入刷新状态并通知监听
 * （Mode 允许的方向才可拉），onRefreshComplete() 结束刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The three helpers let the touch code ask about one direction at a time without listing the
	 * constants again.
	 */
	public enum Mode {
		/** 不能拉 */
		DISABLED,
		/** 只能下拉（在顶部往下拉） */
		PULL_FROM_START,
		/** 只能上拉（在底部往上拉） */
		PULL_FROM_END,
		/** 上下都能拉 */
		BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Direction-aware listener: callRefreshListener picks the method from mCurrentMode. Each
	 * setter clears the other listener kind, so at most one is held.
	 */
	public interface OnRefreshListener2<V extends View> {
		/** 下拉 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * RESET means collapsed; the two pull states are set while dragging below or at least at
	 * mLoadingHeight; REFRESHING lasts until onRefreshComplete.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** 手指移动的距离除以它才是头/尾拉出的高度 */
	private static final float FRICTION = 2.0f;

	/**
	 * Created by the subclass during construction; sits between header and footer and takes the
	 * spare height through weight 1.
	 */
	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Direction of the pull or refresh in progress. It is never BOTH: setMode maps BOTH to
	 * PULL_FROM_START and a drag in BOTH mode stores the direction actually pulled.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/**
	 * Distance in pixels a finger must travel before a move counts as a pull rather than a tap.
	 */
	private final int mTouchSlop;
	/** 头/尾刷新时的高度，也是松手刷新要拉出的高度 */
	private final int mLoadingHeight;
	/**
	 * mInitialMotionY is where the gesture went down and is the origin of the pull height;
	 * mLastMotionY and mLastMotionX are the reference points for the slop check.
	 */
	private float mInitialMotionY, mLastMotionY, mLastMotionX;
	/**
	 * Set once a move passes the slop in an allowed direction; from then on onInterceptTouchEvent
	 * claims the gesture from the child.
	 */
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Sixty dp in pixels: at density 2.0 this is 120 px, so a pull needs 240 px of finger
		// travel because of FRICTION.
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// Runs inside the base constructor, before the subclass's own field initialisers, so an
		// override may use only its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		// 布局里的属性也给了里面的 View（分隔线等）；visibility 只属于外层，padding 只留给里面
		mRefreshableView.setVisibility(VISIBLE);
		setPadding(0, 0, 0, 0);

		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		// Header and footer start at height zero and stay invisible until a pull or refresh gives
		// them height; the child's zero height with weight 1 makes it fill whatever they leave.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 子类创建可刷新的 View，attrs 是布局里写给本 View 的属性 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		// A call with the current mode returns early without touching mCurrentMode, so a BOTH
		// widget keeps the direction of its last drag.
		if (mode != mMode) {
			mMode = mode;
			mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Drops any OnRefreshListener2, since callRefreshListener checks this kind first.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** 进入刷新状态并通知监听（按当前方向，默认下拉） */
	public final void setRefreshing(boolean doScroll) {
		// A second call before onRefreshComplete does nothing, so one refresh never calls the
		// listener twice.
		if (!isRefreshing()) {
			setState(State.REFRESHING, doScroll);
		}
	}

	/** 刷新结束，收起头/尾 */
	public final void onRefreshComplete() {
		// Acts only while refreshing, so calling it again or after a cancelled pull changes
		// nothing.
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	/** 显示当前方向的刷新中的头/尾并通知监听 */
	public void onRefreshing(boolean doScroll) {
		LoadingLayout layout = currentLoadingLayout();
		layout.refreshing();
		// Fixes the height at mLoadingHeight before notifying, so however far the pull went, the
		// spinner shows at the standard size while the listener works.
		layout.setHeight(mLoadingHeight);
		callRefreshListener();
	}

	/** 收起头和尾 */
	public void onReset() {
		// Collapses both layouts, not only the current one, so a direction switch leaves no header
		// or footer open; each goes back to its pull label with the spinner hidden.
		mIsBeingDragged = false;
		mHeaderLayout.pullToRefresh();
		mHeaderLayout.setHeight(0);
		mFooterLayout.pullToRefresh();
		mFooterLayout.setHeight(0);
	}

	private void setState(State state, boolean doScroll) {
		// Set before the switch so a listener reached through onRefreshing already sees
		// REFRESHING, and an onRefreshComplete it calls right away takes effect.
		mState = state;
		switch (state) {
			case RESET:
				onReset();
				break;
			case PULL_TO_REFRESH:
				currentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				onRefreshing(doScroll);
				break;
		}
	}

	private LoadingLayout currentLoadingLayout() {
		// Every mode except PULL_FROM_END, DISABLED included, maps to the header.
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void callRefreshListener() {
		// The plain listener wins when set; OnRefreshListener2 is told the direction, and neither
		// of its methods runs when mCurrentMode is DISABLED.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** 内容已在顶部（不能再往上滚） */
	private boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** 内容已在底部（不能再往下滚） */
	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	/**
	 * Used on ACTION_DOWN in onTouchEvent so the gesture is claimed only if some allowed direction
	 * could start a pull from where the content sits.
	 */
	private boolean isReadyForPull() {
		return (mMode.showHeaderLoadingLayout() && isReadyForPullStart())
				|| (mMode.showFooterLoadingLayout() && isReadyForPullEnd());
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled or refreshing, every touch goes straight to the child.
		if (!mMode.permitsPullToRefresh() || isRefreshing()) {
			return false;
		}
		final int action = event.getAction();
		// Up or cancel ends any drag without intercepting, so the child handles the event.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, later events are claimed without checking again.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Records the start point for both the slop check and the pull height; a new
				// gesture always starts undragged.
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulled(event);
				break;
		}
		// True only after startDragIfPulled accepted a move, which makes this view take the
		// gesture from its child.
		return mIsBeingDragged;
	}

	/**
	 * Starts a drag when vertical travel passes both the touch slop and the horizontal travel,
	 * points in an allowed direction, and the content sits at that edge. Example: slop 16 px, 20
	 * px down and 5 px sideways on content at its top in BOTH mode starts a pull from the start.
	 * mLastMotionY stays at the down point until then, so small moves add up. When content fits
	 * entirely, both edges hold and the sign picks header or footer.
	 */
	private void startDragIfPulled(MotionEvent event) {
		final float y = event.getY();
		final float diff = y - mLastMotionY;
		final float absDiff = Math.abs(diff);
		if (absDiff > mTouchSlop && absDiff > Math.abs(event.getX() - mLastMotionX)) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				// mInitialMotionY stays at the down point, so the travel spent crossing the slop
				// already counts towards the pull height.
				mLastMotionY = y;
				mIsBeingDragged = true;
				// In a single-direction mode mCurrentMode already equals mMode; only BOTH needs
				// the direction stored here.
				if (mMode == Mode.BOTH) {
					mCurrentMode = Mode.PULL_FROM_START;
				}
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				if (mMode == Mode.BOTH) {
					mCurrentMode = Mode.PULL_FROM_END;
				}
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Same early exit as the intercept path: disabled or refreshing lets the event go.
		if (!mMode.permitsPullToRefresh() || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on down is what lets the following moves reach this method; it is
				// done only when a pull could start from the current scroll position.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// A drag can also begin here, for gestures that no child consumed.
				if (!mIsBeingDragged) {
					startDragIfPulled(event);
				}
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				// Moves are consumed even before the slop is passed, keeping the gesture with this
				// view.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Enters the refresh only when the pull was at or past mLoadingHeight on
					// release and a listener is set; otherwise the header or footer collapses back
					// to zero.
					if (mState == State.RELEASE_TO_REFRESH
							&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING, true);
					} else {
						setState(State.RESET, false);
					}
					return true;
				}
				return false;
		}
		return false;
	}

	/** 拉动中：按拉出的距离调整头/尾的高度和文字 */
	private void pullEvent() {
		// Height is finger travel from mInitialMotionY in the pull direction divided by FRICTION,
		// never negative. Example: pulling down from y=100 to y=350 gives round(250/2)=125 px, at
		// or above a 120 px mLoadingHeight, so the label switches to release. Moving back past the
		// start gives 0.
		int pulled;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			pulled = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			pulled = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
		}
		currentLoadingLayout().setHeight(pulled);
		// setState runs only when the state changes, so the label is not reset on every move.
		if (pulled < mLoadingHeight) {
			if (mState != State.PULL_TO_REFRESH) {
				setState(State.PULL_TO_REFRESH, false);
			}
		} else if (mState != State.RELEASE_TO_REFRESH) {
			setState(State.RELEASE_TO_REFRESH, false);
		}
	}

	/** 头/尾：转圈 + 一行文字 */
	private static class LoadingLayout extends LinearLayout {

		private final ProgressBar progressBar;
		private final TextView textView;
		private final String pullLabel, releaseLabel, refreshingLabel;

		LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			float density = getResources().getDisplayMetrics().density;
			progressBar = new ProgressBar(context);
			progressBar.setVisibility(GONE);
			LayoutParams lp = new LayoutParams((int) (20 * density), (int) (20 * density));
			lp.rightMargin = (int) (8 * density);
			addView(progressBar, lp);
			textView = new TextView(context);
			textView.setTextColor(0xFF666666);
			textView.setText(pullLabel);
			addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		void setHeight(int height) {
			// Needs the layout params that addView gave it in the base constructor.
			// setLayoutParams is called only when the height changes, so moves that keep the same
			// height request no new layout.
			android.view.ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp.height != height) {
				lp.height = height;
				setLayoutParams(lp);
			}
		}

		void pullToRefresh() {
			progressBar.setVisibility(GONE);
			textView.setText(pullLabel);
		}

		void releaseToRefresh() {
			progressBar.setVisibility(GONE);
			textView.setText(releaseLabel);
		}

		void refreshing() {
			progressBar.setVisibility(VISIBLE);
			textView.setText(refreshingLabel);
		}
	}
}
