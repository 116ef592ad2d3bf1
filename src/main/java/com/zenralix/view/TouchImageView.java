/*
 * An ImageView subclass with no behaviour of its own; both constructors only pass their arguments
 * to ImageView.
 */
package com.zenralix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 查看大图用的ImageView
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
