/*
 * Static helpers that read the host app's manifest meta-data, the package name and the device's
 * ANDROID_ID for report urls and page settings. They also start sampling of the screen colour
 * around an ad on its own thread.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;

class AdManager {
	// the app's manifest meta-data names
	static final String APP_ID = "mobads_app_id";
	static final String APP_SEC = "mobads_app_sec";
	static final String SERVER = "mobads_server";

	static String getMetaData(Context context, String name) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.get(name);
			// A missing key and any failure give "", including a NullPointerException when the app
			// has no meta-data bundle, so callers test for "" and never for null.
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static String getAppId(Context context) {
		return getMetaData(context, APP_ID);
	}

	static String getAppSec(Context context) {
		return getMetaData(context, APP_SEC);
	}

	static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	static void getAverageColor(Activity activity, Rect rect) {
		// Returns at once; the sampling runs on its own thread, so no result is available here.
		new AverageColorThread(activity, rect).start();
	}
}
