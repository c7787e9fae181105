/*
 * Records "otherBrowser" as the close reason, then finishes the proxy activity that hosts the
 * page.
 */
package com.baidu.mobads.remote;

class OtherBrowserTask implements Runnable {
	final App2Activity activity;
	
	OtherBrowserTask(App2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.closeReason = "otherBrowser";
		activity.proxyActivity.finish();
	}
}
