package com.baidu.mobads.remote;

// the video side of an ad container: whether it shows a video ad, and its player
class VideoSdkView {
	final AdContainer container;

	VideoSdkView(AdContainer container) {
		this.container = container;
	}

	boolean isVideoSdkView() {
		return container.adType == AdContainer.VIDEO_AD;
	}

	void onVideoError() {
		container.listener.onAdFailed(1);
	}
}
