/*
 * Part of the stand-in for AndBase's pull list, not the real library: the row that
 * AbListViewHeader and AbListViewFooter share, built in code (a spinner and a line of text).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class AbListViewRow extends LinearLayout {

	private LinearLayout mContent;
	final ProgressBar mProgressBar;
	private TextView mTextView;

	/** Starts hidden. */
	AbListViewRow(Context context) {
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

	void show(boolean progress, String text) {
		mContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
		mTextView.setText(text);
	}

	void hide() {
		mContent.setVisibility(View.GONE);
	}
}
