/*
 * Fills a subclass's @AbIocView fields once its layout is set, and binds their click and
 * item-click handler names to methods looked up by reflection. setContentView(int) inflates the
 * layout and then runs the injection, so annotated fields stay null until a subclass calls it.
 * Each listener forwards its event through invoke, which lets the handler's own exception through.
 * Toast and start-screen helpers are shared by all screens.
 */
package com.zenralix.lic;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 所有界面的基类：setContentView时注入@AbIocView控件并绑定点击事件，提供提示和跳转方法
 */
public class BaseActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		// The layout must be in place before injection, or findViewById finds nothing; only this
		// overload injects.
		super.setContentView(layoutResID);
		initIocView();
	}

	/**
	 * 按@AbIocView注解查找控件，并把click / itemClick绑定到同名方法
	 */
	private void initIocView() {
		// getDeclaredFields returns only one class's own fields, so the loop climbs from the
		// runtime subclass and stops before BaseActivity.
		for (Class<?> c = getClass(); c != BaseActivity.class && c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView iocView = field.getAnnotation(AbIocView.class);
				if (iocView == null) {
					continue;
				}
				View view = findViewById(iocView.id());
				try {
					field.setAccessible(true);
					// The field is written even when the id is not in the layout, leaving it null.
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view == null) {
					continue;
				}
				// An empty name binds no handler.
				if (iocView.click().length() > 0) {
					setClick(view, iocView.click());
				}
				// An itemClick name on a view that is not an AdapterView is ignored.
				if (iocView.itemClick().length() > 0 && view instanceof AdapterView) {
					setItemClick((AdapterView<?>) view, iocView.itemClick());
				}
			}
		}
	}

	private void setClick(View view, String methodName) {
		final Method method;
		try {
			// getMethod finds only public methods, so click = "onClick" needs a public
			// onClick(View); with no such method no listener is set and clicks do nothing.
			method = getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				invoke(method, v);
			}
		});
	}

	private void setItemClick(AdapterView<?> view, String methodName) {
		final Method method;
		try {
			method = getClass().getMethod(methodName, AdapterView.class, View.class, int.class, long.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				invoke(method, parent, v, position, id);
			}
		});
	}

	private void invoke(Method method, Object... args) {
		try {
			method.invoke(this, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// The handler's RuntimeException or Error is rethrown as itself rather than wrapped;
			// any other cause is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 带String参数跳转，keys[i]对应values[i]，值可以为null
	 */
	public void startActivity(Class<?> cls, String[] keys, String[] values) {
		Intent intent = new Intent(this, cls);
		// Pairs by index, so values needs at least keys.length entries or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		startActivity(intent);
	}
}
