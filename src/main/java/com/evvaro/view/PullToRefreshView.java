package com.evvaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbelio.main.R;

/**
 * 下拉刷新、上拉加载更多
 * Holds one list (AdapterView or ScrollView). Pulling it down at its top shows the header, pulling
 * it up at its bottom shows the footer; let go past the header's or footer's height and the
 * listener is called, until the caller reports the refresh complete.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private View mHeaderView;
	private View mFooterView;
	private View mTarget;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mHeaderState = PULL;
	private int mFooterState = PULL;
	// 1 pulls the header down, -1 pulls the footer up, 0 no pull
	private int mPullDirection;
	private float mPullDistance;
	private float mLastY;
	private int mTouchSlop;
	private boolean mEnablePullTorefresh = true;
	private boolean mEnablePullLoadMore = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		addView(mHeaderView);
		addView(mFooterView);
	}

	private View getTarget() {
		if (mTarget == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != mHeaderView && child != mFooterView) {
					mTarget = child;
					break;
				}
			}
		}
		return mTarget;
	}

	/** The list fills this view; the header sits above it and the footer below, out of sight until pulled. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(childWidth, unspecified);
		mFooterView.measure(childWidth, unspecified);
		if (getTarget() != null) {
			getTarget().measure(childWidth, MeasureSpec.makeMeasureSpec(
					Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int right = getMeasuredWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getMeasuredHeight() - getPaddingBottom();
		mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), right, top);
		if (getTarget() != null) {
			getTarget().layout(left, top, right, bottom);
		}
		mFooterView.layout(left, bottom, right, bottom + mFooterView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0 && !startPull(y - mLastY)) {
				return true;
			}
			pull(y - mLastY);
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Starts pulling the header or footer when the move goes past the list's end; no pull while refreshing. */
	private boolean startPull(float dy) {
		if (getRefreshFlag() || getTarget() == null || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		if (dy > 0 && mEnablePullTorefresh && !getTarget().canScrollVertically(-1)) {
			mPullDirection = 1;
		} else if (dy < 0 && mEnablePullLoadMore && hasItems() && !getTarget().canScrollVertically(1)) {
			mPullDirection = -1;
		} else {
			return false;
		}
		mPullDistance = 0;
		return true;
	}

	// the footer loads more only after rows that are there
	private boolean hasItems() {
		return !(getTarget() instanceof AdapterView) || ((AdapterView<?>) getTarget()).getCount() > 0;
	}

	private void pull(float dy) {
		// half the finger's way, and never past the start
		mPullDistance = Math.max(0, mPullDistance + mPullDirection * dy / 2);
		if (mPullDirection > 0) {
			scrollTo(0, -(int) mPullDistance);
			setHeaderState(mPullDistance >= mHeaderView.getMeasuredHeight() ? RELEASE : PULL);
		} else {
			scrollTo(0, (int) mPullDistance);
			setFooterState(mPullDistance >= mFooterView.getMeasuredHeight() ? RELEASE : PULL);
		}
	}

	private void release() {
		int direction = mPullDirection;
		mPullDirection = 0;
		if (direction > 0 && mHeaderState == RELEASE && mOnHeaderRefreshListener != null) {
			setHeaderState(REFRESHING);
			scrollTo(0, -mHeaderView.getMeasuredHeight());
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (direction < 0 && mFooterState == RELEASE && mOnFooterRefreshListener != null) {
			setFooterState(REFRESHING);
			scrollTo(0, mFooterView.getMeasuredHeight());
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else if (direction != 0) {
			setHeaderState(PULL);
			setFooterState(PULL);
			scrollTo(0, 0);
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mHeaderText.setText(state == PULL ? R.string.pull_to_refresh_pull_label
				: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_refreshing_label);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mFooterText.setText(state == PULL ? R.string.pull_to_refresh_footer_pull_label
				: state == RELEASE ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_refreshing_label);
	}

	/** Ends a header refresh; safe when none runs. */
	public void onHeaderRefreshComplete() {
		if (mHeaderState == REFRESHING) {
			setHeaderState(PULL);
			if (mFooterState != REFRESHING) {
				scrollTo(0, 0);
			}
		}
	}

	/** Ends a footer refresh; safe when none runs. */
	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setFooterState(PULL);
			if (mHeaderState != REFRESHING) {
				scrollTo(0, 0);
			}
		}
	}

	/** true while a header or footer refresh runs. */
	public boolean getRefreshFlag() {
		return mHeaderState == REFRESHING || mFooterState == REFRESHING;
	}

	/** Whether pulling up loads more (on by default). */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMore = enable;
	}

	/** Whether pulling down refreshes (on by default). */
	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullTorefresh = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
