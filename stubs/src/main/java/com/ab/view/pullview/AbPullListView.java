/*
 * Stand-in for AndBase's AbPullListView, not the real library: a ListView with one header row
 * (position 0) and one footer row. Dragging down while the first row shows calls onRefresh;
 * reaching the last row (a scroll that stops there, or a drag up there) calls onLoadMore while
 * load-more is enabled. pullRefresh() and loadMore() are the paths the gestures take.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AbsListView.OnScrollListener {

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private AbOnListViewListener mListViewListener;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	/** How far (px) a drag must go before letting go refreshes or loads. */
	private int mPullDistance;
	private float mDownY;
	private boolean mDragging = false;

	public AbPullListView(Context context) {
		super(context);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPullDistance = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewHeader(context);
		mFooterView = new AbListViewFooter(context);
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
		mFooterView.showNormal();
		super.setOnScrollListener(this);
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			mHeaderView.hide();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			if (mLoading) {
				mFooterView.showLoading();
			} else {
				mFooterView.showNormal();
			}
		} else {
			mFooterView.hide();
		}
	}

	/** Starts a refresh as a finished pull-down does: header spinner, then onRefresh. */
	public void pullRefresh() {
		if (!mPullRefreshEnable || mRefreshing || mListViewListener == null) {
			return;
		}
		mRefreshing = true;
		mHeaderView.showRefreshing();
		mListViewListener.onRefresh();
	}

	/** Starts a load-more as reaching the last row does: footer spinner, then onLoadMore. */
	public void loadMore() {
		if (!mPullLoadEnable || mLoading || mListViewListener == null) {
			return;
		}
		mLoading = true;
		mFooterView.showLoading();
		mListViewListener.onLoadMore();
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.hide();
	}

	public void stopLoadMore() {
		mLoading = false;
		if (mPullLoadEnable) {
			mFooterView.showNormal();
		}
	}

	private boolean isFirstRowShown() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean isLastRowShown() {
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging && mPullRefreshEnable && !mRefreshing && isFirstRowShown()) {
				float dy = ev.getY() - mDownY;
				if (dy > 0) {
					mHeaderView.showPull(dy >= mPullDistance);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				float dy = ev.getY() - mDownY;
				if (!mRefreshing) {
					mHeaderView.hide();
				}
				if (dy >= mPullDistance && isFirstRowShown()) {
					pullRefresh();
				} else if (-dy >= mPullDistance && isLastRowShown()) {
					loadMore();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (!mRefreshing) {
				mHeaderView.hide();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a list that really scrolled (it is no longer at its top); a list that fits is
		// loaded by the drag-up gesture.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLastRowShown() && canScrollVertically(-1)) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
