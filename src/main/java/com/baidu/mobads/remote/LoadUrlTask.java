/*
 * Same steps as ActivityLoadUrlTask, reaching the activity through its App2WebViewClient: in ad
 * mode 2 or 3 after a click, and below TabLimit.MAX tabs, the URL opens a new tab and raises
 * maxTabs if needed, then loads in the current web view.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.widget.TabLimit;
import com.baidu.mobads.remote.core.SdkLog;

class LoadUrlTask implements Runnable {
	final String url;
	final App2WebViewClient parent;

	LoadUrlTask(App2WebViewClient parent, String url) {
		this.parent = parent;
		this.url = url;
	}

	@Override
	public void run() {
		SdkLog.log("App2Activity.myLoadUrl e75:" + parent.activity.adMode
				+ " hasClked=" + parent.activity.hasClicked + " tabs="
				+ parent.activity.tabs.size());
		if ((parent.activity.adMode == 2 || parent.activity.adMode == 3)
				&& parent.activity.hasClicked
				&& parent.activity.tabs.size() < TabLimit.MAX) {
			parent.activity.addTab(url);
			int pages = parent.activity.tabs.size();
			if (pages > parent.activity.maxTabs) {
				parent.activity.maxTabs = pages;
			}
		}
		parent.activity
				.loadPage(parent.activity.curWebview, url, parent.activity.touched);
	}
}
