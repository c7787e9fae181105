/*
 * Callbacks an app implements to hear when an ad is shown, clicked, switched or has failed with a
 * code.
 */
package com.baidu.mobads.remote;

public interface AdViewListener {
	void onAdShow();

	void onAdClick();

	void onAdFailed(int code);

	void onAdSwitch();
}
