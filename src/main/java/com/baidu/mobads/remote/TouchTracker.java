/*
 * Counts touches on a web view: a press released without movement counts as a click and sets
 * hasClicked, and one that moved counts as a move. Any touch marks the activity as touched and
 * hides the loading view once progress is 0 or above 25. Returns false so the web view still
 * handles the event.
 */
package com.baidu.mobads.remote;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.widget.LoadingView;
import com.baidu.mobads.remote.core.AdWebView;
import com.baidu.mobads.remote.core.SdkLog;

class TouchTracker implements View.OnTouchListener {
	String lastAction;
	final App2Activity activity;
	final AdWebView webView;
	final LoadingView loadingView;

	TouchTracker(App2Activity activity, AdWebView webView,
			LoadingView loadingView) {
		this.activity = activity;
		this.webView = webView;
		this.loadingView = loadingView;
		this.lastAction = "click";
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.touched = true;
		int progress = webView.getProgress();
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE
				&& (progress == 0 || progress > 25)) {
			loadingView.setVisibility(View.GONE);
		}

		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastAction = "click";
				break;

			case MotionEvent.ACTION_UP:
				// lastAction is reset to "click" on each down, so any move before the up turns the
				// release into a move.
				if (lastAction.equals("click")) {
					activity.clickCount += 1;
					activity.hasClicked = true;
					break;
				}
				if (lastAction.equals("move"))
					activity.moveCount += 1;
				break;

			case MotionEvent.ACTION_MOVE:
				lastAction = "move";
				break;
			}
			SdkLog.log("webview.onTouch:" + lastAction);
		} catch (Exception e) {
			SdkLog.log("AppActivity.onTouch:" + e);
		}
		return false;
	}

}
