/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a vertical layout whose one XML child is
 * an AdapterView. The header is child 0 and the footer is appended after the list. Every movement
 * is made by changing only the header's top margin: -h hides both, 0 shows the header, and -2h
 * pushes the content up one more h so the footer shows. onInterceptTouchEvent takes a drag only
 * when the list is at an edge and nothing is refreshing, and onTouchEvent then moves the margin
 * and decides on release. The owner must call onHeaderRefreshComplete or onFooterRefreshComplete
 * to hide the view and allow the next pull.
 */
package com.gh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gh.ui.R;

/**
 * 下拉刷新、上拉加载更多：头部和尾部包着一个 AdapterView（GridView）
 * 头部用负的 topMargin 藏在上面，尾部在 AdapterView 下面，平时都看不到
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states. A label and arrow are rewritten only when the state changes, and
	 * REFRESHING on either end blocks new pulls until the matching complete method resets it.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction of the drag that was taken over; isRefreshViewScroll sets it, and every move and
	 * the release read it.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * Raw screen Y of the last handled touch, so deltas do not shift when this layout moves its
	 * own content.
	 */
	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	/**
	 * Header height in pixels; it is also the footer height and the unit of every threshold (0 and
	 * -2h).
	 */
	private int mHeaderViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// 头部
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Read from the inflated layout params, so refresh_header must declare a fixed height for
		// the margins below to be pixel offsets.
		mHeaderViewHeight = mHeaderView.getLayoutParams().height;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A margin of minus the height places the header just above the top edge, where it is
		// hidden.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部加在 AdapterView 之后
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		// The footer sits after the AdapterView and gets the header's height, so showing it needs
		// the content moved up by exactly one more h.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		// The constructor added the header before the XML children, so index 1 is the first XML
		// child; it must be an AdapterView or this cast throws.
		mAdapterView = (AdapterView<?>) getChildAt(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw coordinates are used because the margin change moves this view's own content under
		// the finger.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture from the list, and its later events come to
			// onTouchEvent. mLastMotionY is not updated here, so this delta is measured from the
			// DOWN point.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Each delta covers one event because mLastMotionY moves to y after every move.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			// A margin of 0 or more means the header is fully shown, and -2h or less means the
			// footer is. With h = 100, a pull up that ended at -220 starts footerRefreshing, while
			// one that stopped at -180 snaps back to -100.
			if (mPullState == PULL_DOWN_STATE && topMargin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && -topMargin >= mHeaderViewHeight * 2) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		// Always consumes, so a drag that was taken over stays here until release.
		return true;
	}

	/**
	 * 列表在最上面时往下拉，或在最下面时往上拉，才由本控件处理
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No pull starts while either end is refreshing, or before onFinishInflate has found the
		// list.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
			return false;
		}
		if (deltaY > 0) {
			View child = mAdapterView.getChildAt(0);
			// Reads as child == null || (first position 0 && top at or below the top padding), so
			// an empty list can always be pulled down.
			if (child == null || mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop()) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0) {
			// An empty list has no last child, so it can never be pulled up. Otherwise the last
			// item must be visible with its bottom inside the bottom padding.
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The header is ready for release once its margin reaches 0. The state check keeps the
		// text and image from being set again on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The footer also uses the header margin and is ready at -2h, one header height past the
		// hidden position.
		if (-newTopMargin >= mHeaderViewHeight * 2 && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (-newTopMargin < mHeaderViewHeight * 2 && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 移动头部的 topMargin，手指移动的距离打个折扣
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		// Half the finger distance, truncated toward zero. With h = 100, moves of +60 then +150
		// take the margin from -100 to -70 to +5, and a 1-pixel move changes nothing.
		int newTopMargin = getHeaderTopMargin() + deltaY / 2;
		// 下拉时头部不往上藏过头，上拉时头部不露出来
		if (mPullState == PULL_DOWN_STATE) {
			// Clamped so a pull down that reverses stops at the hidden position instead of
			// bringing the footer into view; the else branch does the same for a pull up.
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the header shown while the listener works, and REFRESHING stops
		// isRefreshViewScroll from taking new drags.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			// Called synchronously inside touch handling; the listener has to call
			// onHeaderRefreshComplete later to unblock pulls.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the content up by one more header height so the footer stays in view while
		// loading.
		setHeaderTopMargin(-mHeaderViewHeight * 2);
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params back requests a new layout, and that layout is what actually moves
		// the views.
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	public void onHeaderRefreshComplete() {
		// Hides the header and restores its arrow and text; resetting the state lets a new pull
		// start.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		// The footer is hidden by returning the header margin to -h as well.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText("上拉加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		// A null listener is allowed, since both refreshing methods check for it.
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
