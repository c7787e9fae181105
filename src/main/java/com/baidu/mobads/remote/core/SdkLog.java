/*
 * Logs its arguments as one debug line under the tag "mobads", with a space after each argument.
 */
package com.baidu.mobads.remote.core;

import android.util.Log;

public class SdkLog {
	public static void log(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			sb.append(arg).append(' ');
		}
		Log.d("mobads", sb.toString());
	}
}
