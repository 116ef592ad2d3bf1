/*
 * Reads the app's version name, returning "" if the package lookup fails, and opens the phone
 * dialer with a number.
 */
package com.zenralix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

/**
 * 手机相关：版本号、拨号
 */
public class SimUtil {

	/**
	 * 当前应用的版本名称(versionName)
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 打开拨号界面
	 */
	public static void skipTel(Activity activity, String tel) {
		// ACTION_DIAL only fills the number into the dialer; the user still has to start the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		activity.startActivity(intent);
	}
}
