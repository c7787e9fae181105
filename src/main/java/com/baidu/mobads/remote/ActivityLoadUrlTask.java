/*
 * Loads a URL into the activity's current web view, first opening a new tab for it when the ad
 * mode is 2 or 3, the user has clicked, and the tab count is below TabLimit.MAX.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.widget.TabLimit;
import com.baidu.mobads.remote.core.SdkLog;

class ActivityLoadUrlTask implements Runnable {
	final String url;
	final App2Activity activity;

	ActivityLoadUrlTask(App2Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		SdkLog.log("App2Activity.myLoadUrl e75:" + activity.adMode
				+ " hasClked=" + activity.hasClicked + " tabs="
				+ activity.tabs.size());
		if ((activity.adMode == 2 || activity.adMode == 3)
				&& activity.hasClicked && activity.tabs.size() < TabLimit.MAX) {
			activity.addTab(url);
			int pages = activity.tabs.size();
			// maxTabs is raised here only when the new count exceeds it, e.g. 3 tabs with maxTabs
			// 2 sets it to 3.
			if (pages > activity.maxTabs) {
				activity.maxTabs = pages;
			}
		}
		activity.loadPage(activity.curWebview, url, activity.touched);
	}
}
