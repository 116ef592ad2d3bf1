package com.zenralix.lic;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenralix.backend.Backend;

/**
 * The start command (README): runs the app from its launcher activity, as a user starts it, against the
 * backend replacement named by -Dlic.url (start.sh starts one on 127.0.0.1), or an in-process one when none
 * is named; lets the splash pass and prints each screen it reaches: the guide of a first run, then, after
 * its last page's button, the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("lic.url") == null) {
			Backend.shared();
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		print(screen);
		for (int i = 0; i < 2; i++) {
			Intent next = null;
			for (int waited = 0; next == null && waited < 200; waited++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Home: until its ad pager is filled from the backend (at most 10 s)
			ViewPager ads = (ViewPager) screen.findViewById(R.id.vp);
			for (int waited = 0; ads != null && ads.getAdapter() == null && waited < 200; waited++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(screen);
			if (screen instanceof NavigatorActivity) {
				((ViewPager) screen.findViewById(R.id.vp_nav_navigator)).setCurrentItem(2);
				screen.findViewById(R.id.btn).performClick();
			}
		}
	}

	private static void print(Activity screen) {
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
		describe(screen.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  text: ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			out.append("  pages: ").append(((ViewPager) view).getAdapter().getCount()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
