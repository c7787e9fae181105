/*
 * Tracks page loads in one tab's web view of App2Activity and posts JSON events to the activity's
 * eventHandler: message 37 when a page starts, 38 once the page counts as shown, and 45 when a
 * loaded resource first matches a NATIVE_MARKERS entry. The shared PageState links the callbacks.
 * onPageStarted sets currentUrl and clears reported, the first resource from another URL or the
 * page's own finish sets reported, and onPageFinished resets the state. Navigation is routed
 * through activity.handleUrl with tasks that either stop loading or load the URL into a tab.
 */
package com.baidu.mobads.remote;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.mobads.remote.core.AdWebView;
import com.baidu.mobads.remote.core.BaseWebViewClient;
import com.baidu.mobads.remote.core.SdkLog;

import org.json.JSONObject;

class App2WebViewClient extends BaseWebViewClient {
	final App2Activity.PageState state;
	final App2Activity activity;
	final AdWebView webView;

	App2WebViewClient(App2Activity activity, AdWebView webView,
			App2Activity.PageState state) {
		super();
		this.activity = activity;
		this.webView = webView;
		this.state = state;
	}

	/**
	 * Builds the "shown" event, using up one eventOrder value per call; both callers set
	 * firstLoadTime first when it is -1, so land is incremented and included on each report.
	 */
	private void reportEvent(final String obj) {
		if (activity.eventHandler != null) {
			try {
				JSONObject page = new JSONObject();
				page.put("paramsJson", activity.paramsJson);
				page.put("obj", obj);
				// ts is sent as a string here, while the start event sends it as a number.
				page.put("ts", "" + System.currentTimeMillis());
				
				page.put("order", activity.eventOrder++);
				page.put("e75", activity.adMode);
				page.put("from", activity.fromSource);
				if (webView != null) {
					page.put("height", webView.getContentHeight());
					page.put("progress", webView.getProgress());
				}

				if (activity.firstLoadTime != -1) {
					activity.landCount++;
					page.put("land", activity.landCount);
				}
				page.put("moves", activity.moveCount);
				page.put("clicks", activity.clickCount);
				page.put("duration",
						System.currentTimeMillis() - activity.startTime);

				Message msg = Message.obtain();
				msg.what = 38;
				msg.obj = page;
				activity.eventHandler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLoadResource(final WebView view, final String url) {
		try {
			// the first resource from another url means the started page is shown
			if (!state.reported && !url.equals(state.currentUrl)
					&& !state.skipReport) {
				state.reported = true;
				if (activity.firstLoadTime == -1) {
					// firstLoadTime is milliseconds since activity.startTime, cast to int, and is
					// set only while it is still -1.
					activity.firstLoadTime = (int) (System.currentTimeMillis() - activity.startTime);
				}
				reportEvent(state.currentUrl);
			}
			// The loop stops at the first matching marker and does not run while nativeFound is
			// true, so event 45 carries the index of that marker, e.g. "native_2".
			for (int i = 0; i < App2Activity.NATIVE_MARKERS.length
					&& !activity.nativeFound; i++) {
				if (url.contains(App2Activity.NATIVE_MARKERS[i])) {
					activity.nativeFound = true;
					if (activity.eventHandler != null) {
						try {
							JSONObject nativeEvent = new JSONObject();
							nativeEvent.put("paramsJson", activity.paramsJson);
							nativeEvent.put("obj", "native_" + i);
							nativeEvent.put("ts", "" + System.currentTimeMillis());
							Message msg = Message.obtain();
							msg.what = 45;
							msg.obj = nativeEvent;
							activity.eventHandler.sendMessage(msg);
						} catch (Exception e) {
						}
					}
					break;
				}
			}
			WebView.HitTestResult hit = view.getHitTestResult();
			SdkLog.log(App2Activity.TAG, "onLoadResource", hit, url);
			// A positive hit-test type means the last touch landed on a recognised element;
			// handleUrl then gets StopLoadingTask and an EmptyTask that does nothing.
			if (hit != null && hit.getType() > 0) {
				activity.handleUrl(view, url, new StopLoadingTask(this),
						new EmptyTask(this));
			}
		} catch (Exception ex) {
			SdkLog.log(App2Activity.TAG, ex);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The shown event fires here only when the finished URL is the one that started and no
		// resource has already reported it.
		if (!state.skipReport && state.currentUrl.equals(url)) {
			if (activity.firstLoadTime == -1) {
				activity.firstLoadTime = (int) (System.currentTimeMillis() - activity.startTime);
			}
			if (!state.reported) {
				state.reported = true;
				reportEvent(state.currentUrl);
			}
		}
		// Reset so the next navigation starts with reporting enabled; lastUrl is recorded from the
		// web view after each finish.
		state.skipReport = false;
		state.currentUrl = "";
		if (webView != null) {
			webView.lastUrl = webView.getUrl();
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String originUrl,
			Bitmap favicon) {
		super.onPageStarted(view, originUrl, favicon);

		long ts = System.currentTimeMillis();
		// currentUrl and reported are set before the skip check, so onLoadResource and
		// onPageFinished compare against this navigation.
		state.currentUrl = originUrl;
		state.reported = false;
		if (!state.skipReport) {
			if (activity.eventHandler != null) {
				try {
					JSONObject page = new JSONObject();
					page.put("paramsJson", activity.paramsJson);
					page.put("obj", originUrl);
					page.put("ts", ts);
					page.put("order", activity.eventOrder++);
					if (webView != null) {
						page.put("height", webView.getContentHeight());
						page.put("progress", webView.getProgress());
					}
					page.put("duration",
							System.currentTimeMillis() - activity.startTime);
					page.put("e75", activity.adMode);
					page.put("from", activity.fromSource);

					Message msg = Message.obtain();
					msg.what = 37;
					msg.obj = page;
					activity.eventHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			SdkLog.log(App2Activity.TAG, "shouldOverrideUrlLoading " + url);
			// handleUrl gets no stop task and a LoadUrlTask; returning true keeps the WebView from
			// loading the URL itself.
			activity.handleUrl(view, url, null, new LoadUrlTask(this, url));
			WebView.HitTestResult hit = view.getHitTestResult();
			if (hit != null && hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
				SdkLog.log(App2Activity.TAG,
						"AppActivity shouldOverrideUrlLoading and hitType==0");
				// An unknown hit type, with no touched element, marks the following page as not
				// reported.
				state.skipReport = true;
			} else {
				SdkLog.log(
						App2Activity.TAG,
						"AppActivity shouldOverrideUrlLoading and hitType!=0, and hit is",
						hit);
			}
		} catch (Exception ex) {
			SdkLog.log(App2Activity.TAG, ex);
		}
		return true;
	}
}
