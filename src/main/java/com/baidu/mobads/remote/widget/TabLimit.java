package com.baidu.mobads.remote.widget;

public class TabLimit {
	// the most tabs the landing page opens
	public static final int MAX = 5;
}
