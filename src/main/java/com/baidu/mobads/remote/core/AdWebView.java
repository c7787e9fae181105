package com.baidu.mobads.remote.core;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
	// url of the last page that finished loading
	public String lastUrl;

	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
