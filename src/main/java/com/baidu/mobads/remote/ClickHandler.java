/*
 * Handles messages for App2Activity: what 0 with arg1 2 searches for activity.searchWord, and what
 * 1 opens linkUrls[arg1]. Tel links go to SdkUtils.openBrowser. Other URLs load into the current
 * web view, first opening a new tab in ad mode 2 (search) or 3 (links) while below TabLimit.MAX,
 * and updating maxTabs.
 */
package com.baidu.mobads.remote;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.remote.widget.TabLimit;
import com.baidu.mobads.remote.core.SdkLog;
import com.baidu.mobads.remote.core.SdkUtils;

class ClickHandler extends Handler {
	final App2Activity activity;

	ClickHandler(App2Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			switch (msg.arg1) {
			case 2:
				// A null or empty search word leaves the message unhandled.
				if (activity.searchWord == null
						|| activity.searchWord.equals(""))
					break;
				try {
					// searchWord is URI-encoded so spaces and non-ASCII characters survive in the
					// query.
					String url = "http://www.baidu.com/s?wd="
							+ Uri.encode(activity.searchWord);
					if (activity.adMode == 2
							&& activity.tabs.size() < TabLimit.MAX) {
						activity.addTab(url);
						int pages = activity.tabs.size();
						if (pages > activity.maxTabs) {
							activity.maxTabs = pages;
						}
					}
					activity.loadPage(activity.curWebview, url, activity.touched);
				} catch (Exception e) {
					SdkLog.log(e);
				}
				break;
			default:
				break;
			}
		} else if (msg.what == 1) {
			try {
				// An arg1 outside linkUrls throws and is only logged.
				String url = activity.linkUrls[msg.arg1];
				if (url.startsWith("tel:")) {
					SdkUtils.openBrowser(activity.proxyActivity, url);
					SdkLog.log("App2Activity.click to tel");
				} else {
					if (activity.adMode == 3
							&& activity.tabs.size() < TabLimit.MAX) {
						activity.addTab(url);
						int pages = activity.tabs.size();
						if (pages > activity.maxTabs) {
							activity.maxTabs = pages;
						}
					}
					// Link loads pass false for touched, unlike the search branch, which passes
					// activity.touched.
					activity.loadPage(activity.curWebview, url, false);
				}
			} catch (Exception e) {
				SdkLog.log(e);
			}
		}

	}
}
