/*
 * Static helpers for the remote code: reflective calls into host classes loaded through AdView's
 * class loader, opening urls in outside apps, GET requests whose body is never read, and building
 * report query strings. openBrowser and sendRequest log and swallow their failures.
 */
package com.baidu.mobads.remote.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobads.remote.AdView;

import java.net.HttpURLConnection;
import java.net.URL;

public class SdkUtils {
	public static String unwrapUrl(String url) {
		return Uri.decode(url);
	}

	public static String adSettingsClassName() {
		return "com.baidu.mobads.AdSettings";
	}

	public static String adServiceClassName() {
		return "com.baidu.mobads.AdService";
	}

	// args are split on "|||"; "{activity}" stands for the context, other parts are strings
	public static void invokeMethod(Context context, String className,
			String methodName, String args) throws Exception {
		// For example, "{activity}|||abc" calls a static method(Context, String) with the context
		// and "abc"; an empty args string still gives one "" String argument.
		String[] parts = args.split("\\|\\|\\|");
		Class<?>[] types = new Class<?>[parts.length];
		Object[] values = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			boolean activity = parts[i].equals("{activity}");
			types[i] = activity ? Context.class : String.class;
			values[i] = activity ? context : parts[i];
		}
		// Only public static methods can be called, because getMethod needs an exact public
		// signature and invoke gets a null receiver.
		AdView.getProxyLoader().loadClass(className)
				.getMethod(methodName, types).invoke(null, values);
	}

	public static void openBrowser(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			SdkLog.log("openBrowser", url, e);
		}
	}

	public static void sendRequest(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Reading the response code makes the request go out; the body is never read.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			SdkLog.log("sendRequest", url, e);
		}
	}

	// the url with each query value encoded and the report type added
	public static String encodeParams(String url, int type) {
		int q = url.indexOf('?');
		StringBuilder sb = new StringBuilder(q < 0 ? url : url.substring(0, q))
				.append("?type=").append(type);
		for (String pair : q < 0 ? new String[0] : url.substring(q + 1).split("&")) {
			// A pair without '=' gives e = 0, so the whole pair is encoded as a value with an
			// empty name.
			int e = pair.indexOf('=') + 1;
			sb.append('&').append(pair.substring(0, e))
					.append(Uri.encode(pair.substring(e)));
		}
		return sb.toString();
	}
}
