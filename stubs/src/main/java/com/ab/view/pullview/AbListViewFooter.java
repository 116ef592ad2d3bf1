/*
 * Stand-in for AndBase's AbListViewFooter, not the real library: the footer row of
 * AbPullListView, built in code (a spinner and a line of text), empty while load-more is off.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

	private LinearLayout mContent;
	private ProgressBar mProgressBar;
	private TextView mTextView;

	public AbListViewFooter(Context context) {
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

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void showNormal() {
		mContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText("上拉加载更多");
	}

	void showLoading() {
		mContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText("正在加载...");
	}

	void hide() {
		mContent.setVisibility(View.GONE);
	}
}
