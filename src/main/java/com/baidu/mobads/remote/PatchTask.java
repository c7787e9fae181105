/*
 * Runs twice as one object. On a worker thread, where success is still null, it downloads url into
 * a file named after the url's last path segment. Posted back to the AdView, it finds success set
 * and answers the page's token callback.
 */
package com.baidu.mobads.remote;

import android.net.Uri;

import com.baidu.mobads.remote.core.SdkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// downloads a patch into the app's files on a worker thread, then answers the page on the UI thread
class PatchTask implements Runnable {
	final AdView adView;
	final String url;
	final String token;
	/**
	 * null before the download and true or false after it; run uses it to tell which of its two
	 * passes it is on.
	 */
	Boolean success;

	PatchTask(AdView adView, String url, String token) {
		this.adView = adView;
		this.url = url;
		this.token = token;
	}

	@Override
	public void run() {
		if (success != null) {
			adView.fireEvent(token, "{\"success\":" + success + "}");
			return;
		}
		File file = new File(adView.getContext().getFilesDir(),
				Uri.parse(url).getLastPathSegment());
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			success = true;
		} catch (Exception e) {
			SdkLog.log("AdView.updatePatch", url, e);
			// A partial file is removed, so a failed download leaves no file behind.
			file.delete();
			success = false;
		}
		// post runs this same object on the UI thread, where the non-null success sends the
		// callback.
		adView.post(this);
	}
}
