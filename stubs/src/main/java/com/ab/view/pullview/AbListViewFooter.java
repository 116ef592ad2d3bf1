/*
 * Stand-in for AndBase's AbListViewFooter, not the real library: the footer row of
 * AbPullListView (a spinner and a line of text), empty while load-more is off.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewFooter extends AbListViewRow {

	public AbListViewFooter(Context context) {
		super(context);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void showNormal() {
		show(false, "上拉加载更多");
	}

	void showLoading() {
		show(true, "正在加载...");
	}
}
