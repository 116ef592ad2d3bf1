/*
 * Stand-in for xUtils' @OnClick, not the real library: the method annotation that
 * ViewUtils.inject wires as the click listener of the views with these ids. The method takes
 * one View.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
