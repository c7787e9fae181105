package com.baidu.mobads.remote.core;

public class SdkConstants {
	public static final String wrapperName = "android_";
	public static final String wrapperVersion = "1.0";
	// this remote part's version; a patch is downloaded only when newer
	public static final int nVersion = 1;
}
