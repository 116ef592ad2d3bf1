/*
 * Stand-in for AndBase's AbListViewHeader, not the real library: the header row of
 * AbPullListView, built in code (a spinner and a line of text), empty while the list is idle.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {

	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mTextView;

	public AbListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mContent.setPadding(pad, pad, pad, pad);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mContent.addView(mProgressBar, new LinearLayout.LayoutParams(pad * 3, pad * 3));
		mTextView = new TextView(context);
		mTextView.setPadding(pad, 0, 0, 0);
		mContent.addView(mTextView);
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		hide();
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** While the finger pulls: ready = far enough that letting go refreshes. */
	void showPull(boolean ready) {
		mContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(ready ? "松开刷新" : "下拉刷新");
	}

	void showRefreshing() {
		mContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText("正在刷新...");
	}

	void hide() {
		mContent.setVisibility(View.GONE);
	}
}
