/*
 * Stand-in for AndBase's AbListViewHeader, not the real library: the header row of
 * AbPullListView (a spinner and a line of text), empty while the list is idle.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbListViewRow {

	public AbListViewHeader(Context context) {
		super(context);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** While the finger pulls: ready = far enough that letting go refreshes. */
	void showPull(boolean ready) {
		show(false, ready ? "松开刷新" : "下拉刷新");
	}

	void showRefreshing() {
		show(true, "正在刷新...");
	}
}
