/*
 * Runnable that appends info to the report URL built for the ad container and sends it, encoded,
 * through SdkUtils; an empty report URL sends nothing and any exception is swallowed.
 */
package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.core.SdkUtils;

class AdInfoReporter implements Runnable {
	final String info;
	final AdView adView;
	
	AdInfoReporter(AdView adView, String info) {
		super();
		this.adView = adView;
		this.info = info;
	}
	
	@Override
	public void run() {
		try {
			Context appContext = adView.getAdContainer().getContext();
			String url = AdView.buildReportUrl(appContext,
					adView.getAdContainer().getAp());
			if (!url.equals("")) {
				url = url + "&info=" + info;
				SdkUtils.sendRequest(appContext,
						SdkUtils.encodeParams(url, 25));
			}
		} catch (Exception ex) {
		}
	}
}
