/*
 * Stand-in for AndBase's AbIocView, not the real library: the field annotation that
 * BaseActivity.setContentView reads to find a view by id and wire its click handlers.
 */
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	/** The view id to look up. */
	int id();

	/** Name of a public method(View) of the owner to call on click; "" for none. */
	String click() default "";

	/** Name of a public method(AdapterView, View, int, long) of the owner to call on item click; "" for none. */
	String itemClick() default "";
}
