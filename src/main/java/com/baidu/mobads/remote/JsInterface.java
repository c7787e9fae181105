package com.baidu.mobads.remote;

import java.util.concurrent.atomic.AtomicBoolean;

class JsInterface {
	// set once the ad view is destroyed: the page's calls are then ignored
	static final AtomicBoolean destroyed = new AtomicBoolean();
}
