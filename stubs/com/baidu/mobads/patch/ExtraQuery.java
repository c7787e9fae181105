// Stand-in for the patch class: keeps what sendActivation was sent.
package com.baidu.mobads.patch;

import android.content.Context;

public class ExtraQuery {
	public static Context context;
	public static String json;

	public static void sendActivation(Context context, String json) {
		ExtraQuery.context = context;
		ExtraQuery.json = json;
	}
}
