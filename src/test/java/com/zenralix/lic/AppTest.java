package com.zenralix.lic;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenralix.backend.Backend;
import com.zenralix.backend.State;
import com.zenralix.bean.CityBean;
import com.zenralix.util.ImageManagerUtil;

/**
 * Base of the app's tests: the backend replacement runs in-process (started once, before any app class
 * reads its address), the app runs under Robolectric, and the helpers below drive its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The app's default city, which every test starts in. */
	protected static final CityBean HOME_CITY = BaseApplication.cityBean;

	protected static Backend backend;
	protected static State state;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.shared();
		state = backend.getState();
	}

	/**
	 * Every test starts signed out in the default city (the app keeps these in statics), with a new picture loader:
	 * ImageManagerUtil keeps its instance and the first Application (its cache directory) in statics, and
	 * under Robolectric each test has a new Application.
	 */
	@Before
	public void freshApp() throws Exception {
		BaseApplication.is_login = false;
		BaseApplication.is_seller_login = false;
		BaseApplication.cityBean = HOME_CITY;
		BaseApplication.location = HOME_CITY;
		MapActivity.city = null;
		for (String name : new String[] { "myapp", "imageManager" }) {
			java.lang.reflect.Field field = ImageManagerUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A member in the backend, signed in on the app as a login leaves it (apiKey stored, is_login set). */
	protected static Map<String, Object> signedInMember(String mobileNum) {
		Map<String, Object> member = state.newMember(mobileNum, "123456");
		member.put("apiKey", state.newApiKey());
		prefs().edit().putString("apiKey", (String) member.get("apiKey")).commit();
		BaseApplication.is_login = true;
		return member;
	}

	/** A seller account with a profile in the backend, signed in on the app (seller_apiKey stored). */
	protected static Map<String, Object> signedInSeller(String mobileNum, String name) {
		Map<String, Object> seller = state.newSeller(mobileNum, "123456");
		seller.put("apiKey", state.newApiKey());
		seller.put("name", name);
		seller.put("_registered", true);
		prefs().edit().putString("seller_apiKey", (String) seller.get("apiKey")).commit();
		BaseApplication.is_seller_login = true;
		return seller;
	}

	/** A black PNG picture of this size. */
	protected static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** The address of a new picture of this size stored on the backend. */
	protected static String storedPng(int width, int height) throws IOException {
		return backend.url(Backend.UPLOAD + state.storeImage(png(width, height)) + ".png");
	}

	/** The app's preferences file (PreferencesUtil's "LIC"). */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LIC", Context.MODE_PRIVATE);
	}

	/** Starts an activity (created, started, resumed) with String extras given as key, value, .... */
	protected static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (replies come from background threads); fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs what is due now, then lets the given seconds pass on the main looper (delayed messages). */
	protected static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	/** Waits until a toast shows this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent waitForStart(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Like waitForStart, letting the main looper's clock run meanwhile (for starts behind a delay). */
	protected static Intent waitForDelayedStart(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Waits for a showing dialog whose text includes this and returns it. */
	protected static Dialog waitForDialog(String text) {
		waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, int id) {
		return (V) activity.findViewById(id);
	}

	/** Taps into a field (Robolectric's Activity.getCurrentFocus answers only what its shadow is told). */
	protected static <V extends View> V focus(Activity activity, int id) {
		V field = view(activity, id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		return field;
	}

	/** Clicks the view with this id. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
