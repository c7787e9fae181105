// Stand-in for the loader's AdSettings: only the static channelId the remote part reads.
package com.baidu.mobads;

public class AdSettings {
	public static String channelId;
}
