/*
 * Switches which tab page is shown in webContainer, whose child at index 2 is the displayed tab.
 * Message 0 shows tab arg1, and message 1 closes tab arg1 and shows tab arg2. In both cases
 * curWebview becomes the first child of the shown tab view.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.remote.core.AdWebView;

class TabSwitchHandler extends Handler {
	final App2Activity activity;

	TabSwitchHandler(App2Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			// show tab arg1
			int to = msg.arg1;
			// Only the third child is removed, so the first two children stay in place.
			if (activity.webContainer.getChildCount() >= 3) {
				activity.webContainer.removeViewAt(2);
			}
			if (activity.tabViews.get(to) != null) {
				activity.webContainer.addView(activity.tabViews.get(to),
						activity.layoutParams);
				activity.curWebview = (AdWebView) activity.tabViews.get(to)
						.getChildAt(0);
			}
		} else if (msg.what == 1) {
			// close tab arg1 and show tab arg2; no tab left closes the page
			int from = msg.arg1;
			int to = msg.arg2;
			// A target of 0 means no tab is left, so the page finishes with reason "tabC".
			if (to == 0) {
				activity.closeReason = "tabC";
				activity.proxyActivity.finish();
			} else {
				if (activity.webContainer.getChildCount() >= 3) {
					activity.webContainer.removeViewAt(2);
					// The closed tab's view is dropped only when a tab view was being displayed.
					activity.tabViews.remove(from);
				}
				activity.webContainer.addView(activity.tabViews.get(to),
						activity.layoutParams);
				activity.curWebview = (AdWebView) activity.tabViews.get(to)
						.getChildAt(0);
			}
		}
	}
}
