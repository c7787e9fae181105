/*
 * Runnable that stops loading in the web view of the client that created it.
 */
package com.baidu.mobads.remote;

class StopLoadingTask implements Runnable {
	final App2WebViewClient parent;
	
	StopLoadingTask(App2WebViewClient parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.webView.stopLoading();
	}
}
