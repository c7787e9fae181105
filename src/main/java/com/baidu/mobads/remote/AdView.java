/*
 * The view an app embeds: it loads ad.html from the server named in meta-data into an AdContainer,
 * stays invisible until the page reports it is initialised, and turns page callbacks into
 * AdViewListener calls. Failures are also reported to the server on a background thread, and a
 * click starts ProxyActivity with the json last given to setActionUrl. A newer patch version
 * starts a PatchTask download, and fireEvent answers the page by running a javascript callback in
 * the container.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.core.SdkConstants;

import java.util.concurrent.ConcurrentHashMap;

// the view an app puts in its layout; its page talks to it through mobads:// urls
public class AdView extends RelativeLayout {
	/**
	 * Shared by all ad views and written from background threads; AdViewTest expects the
	 * activity's toString as the key and an aarrggbb hex string as the value.
	 */
	static final ConcurrentHashMap<String, String> avgColors = new ConcurrentHashMap<String, String>();
	final AdContainer adContainer;
	AdViewListener listener;
	String actionUrl;

	public AdView(Context context, String ap, int adType) {
		super(context);
		// Cleared before the container exists, so a new view accepts page calls even after an
		// earlier view was destroyed.
		JsInterface.destroyed.set(false);
		adContainer = new AdContainer(this, ap, adType);
		addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Stays hidden until the page calls onInited with true.
		setVisibility(INVISIBLE);
		// Without server meta-data this requests the relative url "/ad.html".
		adContainer.load(AdManager.getMetaData(context, AdManager.SERVER)
				+ "/ad.html");
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		JsInterface.destroyed.set(true);
		adContainer.destroy();
	}

	/**
	 * Lets SdkUtils.invokeMethod load host classes by name through this class's loader.
	 */
	public static ClassLoader getProxyLoader() {
		return AdView.class.getClassLoader();
	}

	static String buildReportUrl(Context context, String ap) {
		String server = AdManager.getMetaData(context, AdManager.SERVER);
		// No server means no report; the empty result tells callers such as
		// App2Activity.handleMessage to skip sending.
		if (server.equals("")) {
			return "";
		}
		return server + "/report?appid=" + AdManager.getAppId(context) + "&ap="
				+ ap + "&sn=" + AdManager.getDeviceId(context);
	}

	static void putAvgColor(String key, String hex) {
		avgColors.put(key, hex);
	}

	AdContainer getAdContainer() {
		return adContainer;
	}

	void onAdSwitch() {
		// setListener must have been called first, because these callbacks use listener without a
		// null check.
		listener.onAdSwitch();
	}

	void onAdShow() {
		// Colour sampling needs an Activity's window, so a view built on another Context skips it;
		// the rectangle is the view's bounds on screen.
		if (getContext() instanceof Activity) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			AdManager.getAverageColor((Activity) getContext(), new Rect(location[0],
					location[1], location[0] + getWidth(), location[1] + getHeight()));
		}
		listener.onAdShow();
	}

	void onAdFailed(int code) {
		// The report does network I/O, so it runs on its own thread, while the listener is told at
		// once on the calling thread.
		new Thread(new AdInfoReporter(this, "" + code)).start();
		listener.onAdFailed(code);
	}

	void onAdClick() {
		// Without an earlier setActionUrl, a click only notifies the listener; NEW_TASK lets the
		// start work from a Context that is not an Activity.
		if (actionUrl != null) {
			Intent intent = new Intent(getContext(), ProxyActivity.class);
			intent.putExtra("paramsJson", actionUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
		listener.onAdClick();
	}

	// runs the page's callback named token with json
	void fireEvent(String token, String json) {
		// json is inserted as it stands and must be a valid script expression; token cb with
		// {"success":true} gives javascript:cb({"success":true}).
		adContainer.loadUrl("javascript:" + token + "(" + json + ")");
	}

	void setActionUrl(String json, boolean flag) {
		actionUrl = json;
	}

	void onInited(boolean inited) {
		if (inited) {
			setVisibility(VISIBLE);
		} else {
			// A failed init counts as failure code 1 and is reported to the server like any other
			// failure.
			onAdFailed(1);
		}
	}

	void updatePatch(int v, String url, String token) {
		// Only a strictly newer version starts a download, so a v equal to nVersion is ignored.
		if (v > SdkConstants.nVersion) {
			new Thread(new PatchTask(this, url, token)).start();
		}
	}
}
