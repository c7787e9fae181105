// Stand-in for the loader's AdService: only the static channelId the remote part reads.
package com.baidu.mobads;

public class AdService {
	public static String channelId;
}
