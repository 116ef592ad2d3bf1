/*
 * Stand-in for AndBase's AbOnListViewListener, not the real library: the callbacks of
 * AbPullListView's pull-down refresh and load-more.
 */
package com.ab.view.listener;

public interface AbOnListViewListener {
	/** The list was pulled down from the top. */
	void onRefresh();

	/** The last row was reached with load-more enabled. */
	void onLoadMore();
}
