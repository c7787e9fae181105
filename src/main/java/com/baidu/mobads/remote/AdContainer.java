/*
 * A WebView that holds one ad page for an AdView; it keeps ap, the ad type and a VideoSdkView, and
 * hands page navigation to an AdContainerClient.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.core.AdWebView;

// the ad's WebView
class AdContainer extends AdWebView {
	static final int VIDEO_AD = 5;
	final AdView listener;
	final String ap;
	final int adType;
	final VideoSdkView videoSdkView = new VideoSdkView(this);
	String errorUrl;

	AdContainer(AdView listener, String ap, int adType) {
		super(listener.getContext());
		this.listener = listener;
		this.ap = ap;
		this.adType = adType;
		setWebViewClient(new AdContainerClient(this));
	}

	String getAp() {
		return ap;
	}

	VideoSdkView getVideoPlayer() {
		return videoSdkView;
	}

	void load(String url) {
		// Set before loadUrl, so errorUrl already names the main page while it loads; AdViewTest
		// checks that only an error on this url counts as a failure.
		errorUrl = url;
		loadUrl(url);
	}
}
