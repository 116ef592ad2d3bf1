/*
 * Stand-in for the CustomListView library, not the real library: a ViewGroup whose children,
 * all built from the adapter as soon as setAdapter is called, flow left to right and wrap to a
 * new row when the width runs out. The divider width/height are the gaps (px) between children
 * and between rows.
 */
package com.custom.vg.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListView extends ViewGroup {

	private CustomAdapter mAdapter;
	private int mDividerWidth = 0;
	private int mDividerHeight = 0;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(CustomAdapter adapter) {
		if (mAdapter != null && mAdapter.mListView == this) {
			mAdapter.mListView = null;
		}
		mAdapter = adapter;
		adapter.mListView = this;
		rebuildChildren();
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	public void setDividerHeight(int height) {
		mDividerHeight = height;
		requestLayout();
	}

	void rebuildChildren() {
		removeAllViews();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = 0;
		int rowHeight = 0;
		int inRow = 0;
		int rows = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (inRow > 0 && x + mDividerWidth + w > maxWidth) {
				height += rowHeight;
				rows++;
				x = 0;
				rowHeight = 0;
				inRow = 0;
			}
			x += (inRow > 0 ? mDividerWidth : 0) + w;
			inRow++;
			rowHeight = Math.max(rowHeight, h);
			usedWidth = Math.max(usedWidth, x);
		}
		if (inRow > 0) {
			height += rowHeight;
			rows++;
		}
		if (rows > 1) {
			height += (rows - 1) * mDividerHeight;
		}
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int inRow = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (inRow > 0 && x + mDividerWidth + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mDividerHeight;
				rowHeight = 0;
				inRow = 0;
			}
			if (inRow > 0) {
				x += mDividerWidth;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			inRow++;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
