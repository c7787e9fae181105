/*
 * Mirrors a tab's load progress: it updates the progress bar, forwards progress to a handler while
 * the loading view is shown, and names the tab after the page title.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.mobads.remote.widget.LoadingView;
import com.baidu.mobads.remote.core.AdWebView;
import com.baidu.mobads.remote.core.SdkLog;

class ProgressChromeClient extends WebChromeClient {
	final ProgressBar progressBar;
	final App2Activity activity;
	final LoadingView loadingView;
	final Handler handler;
	final AdWebView webView;

	ProgressChromeClient(App2Activity activity, ProgressBar progressBar,
			LoadingView loadingView, Handler handler, AdWebView webView) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
		this.loadingView = loadingView;
		this.handler = handler;
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
			// The bar hides at 100 and reappears for any lower value, so a new load shows it
			// again.
			if (progress >= 100) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		SdkLog.log("AppActivity.onProgress url=" + view.getUrl()
				+ " urlprogress=" + progress + " loading.v="
				+ (loadingView == null ? null : loadingView.getVisibility()));
		if (loadingView != null && handler != null
				&& loadingView.getVisibility() == View.VISIBLE
				&& webView.getUrl() != null) {
			// Message what 0 carries progress in arg1 and 1 in arg2; it is sent only once the web
			// view has a URL.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = progress;
			msg.arg2 = 1;
			handler.sendMessage(msg);
		}
		// Blank or whitespace-only titles are ignored, so the tab keeps its previous title; tabs
		// are looked up by the web view's id.
		if (activity.tabs != null && webView != null
				&& webView.getTitle() != null
				&& !webView.getTitle().trim().equals("")) {
			activity.tabs.setTitle(webView.getId(), webView.getTitle());
		}
	}
}
