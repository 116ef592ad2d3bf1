/*
 * Turns finger drags into header growth and settled scrolls into load-more calls, using a header
 * row and a footer row inflated in the constructors. onTouchEvent tracks the last raw Y, grows the
 * header content by the drag over OFFSET_RADIO while row 0 shows, and on release either calls
 * startRefresh or collapses the header. onScrollStateChanged calls startLoadMore when scrolling
 * stops with the footer in view after an upward drag. The mPullRefreshing and mPullLoading flags
 * block repeat callbacks until the caller answers with stopRefresh or stopLoadMore.
 */
package com.zenralix.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenralix.lic.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 第0行是刷新头（平时高度为0），最后一行是"查看更多"的底部；
 * 在顶部下拉超过头部高度后松开调用onRefresh，向上滑到底部或点击底部调用onLoadMore。
 */
public class XListView extends ListView implements OnScrollListener {

	/** 下拉距离与头部显示高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * Raw screen Y of the previous event; -1 means none is tracked yet.
	 */
	private float mLastY = -1;
	/** 最后一次滑动是否向上（朝列表底部） */
	private boolean mPullUp = false;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	/**
	 * Full header height in pixels, e.g. 120 px at density 2, and the threshold a pull must pass;
	 * the current height lives in the content's layout params.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// This view is its own scroll listener; a later setOnScrollListener call replaces it, and
		// loading on scroll then stops.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		// Added as non-selectable row 0 with zero content height, so it takes no space until
		// pulled.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在所有数据行之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so ListView wraps the adapter with both the header and
			// the footer rows.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许加载更多；不允许时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// GONE collapses the footer row, and making it unclickable keeps taps away from
		// startLoadMore.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		if (enable) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 开始刷新：显示刷新头并调用onRefresh（下拉松开时调用）
	 */
	public void startRefresh() {
		// Ignored while disabled or already refreshing, so a repeated release cannot call
		// onRefresh twice.
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * 结束刷新，收起刷新头
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		resetHeader();
	}

	/**
	 * 开始加载更多并调用onLoadMore（滑到底部或点击底部时调用）
	 */
	public void startLoadMore() {
		// Ignored while disabled or loading, which covers the footer tap and the scroll trigger
		// firing together.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights, e.g. from an upward drag larger than the shown header, clamp to 0.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void resetHeader() {
		setHeaderHeight(0);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderHint.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the start point when a gesture arrives without a DOWN seen here, so the first
		// delta is 0 rather than a jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (deltaY != 0) {
				mPullUp = deltaY < 0;
			}
			// 在顶部下拉：拉出刷新头
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The header changes by the drag over 1.8, truncated: a 90 px pull adds 50 px, so
				// passing a 120 px header takes over 216 px of travel; dragging up shrinks it.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps row 0 at the top so the list does not scroll while the header absorbs the
				// drag.
				setSelection(0);
			}
			break;
		default:
			// Every action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture and
			// clears the tracked Y.
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// Past the full height the refresh starts and pins the header at full height;
				// otherwise the header snaps back to 0.
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					resetHeader();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * getCount includes the header and footer rows, so the last-visible test means the footer is
	 * on screen; mPullUp comes from the last MOVE in onTouchEvent.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mPullUp && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Left empty; loading is decided only when scrolling settles.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
