/*
 * Background thread that samples the screen just outside an ad's rectangle and stores the average
 * colour as a hex string. The value goes to AdView.putAvgColor, keyed by the activity's toString,
 * and to the "__sdk_avgclr" shared preferences, keyed by the activity class name. It captures the
 * decor view's drawing cache and copies a two-pixel-high strip: below the ad when the ad's top is
 * in the upper half of the screen, above it otherwise. It then averages the colour channels. Any
 * exception is logged and nothing is stored.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mobads.remote.core.SdkLog;

final class AverageColorThread extends Thread {
	final Activity activity;
	final Rect clipRect;

	AverageColorThread(Activity activity, Rect clipRect) {
		super();
		this.activity = activity;
		this.clipRect = clipRect;
	}

	@Override
	public void run() {
		try {
			long curStart = System.currentTimeMillis();
			SdkLog.log("AdManager.getAverageColor time start is:", curStart);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect adRect = clipRect;
			// The rectangle must lie entirely within the display in pixels, otherwise nothing is
			// sampled.
			if (adRect == null || adRect.top < 0
					|| adRect.bottom > dm.heightPixels || adRect.left < 0
					|| adRect.right > dm.widthPixels) {
				SdkLog.log("AdManager.getAverageColor adRect is not ready, return");
			} else {
				View view = activity.getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				// sample two pixel rows just outside the ad, on the side facing the screen center
				Rect rect = new Rect();
				rect.left = adRect.left;
				rect.right = adRect.right;
				if (adRect.top < dm.heightPixels / 2) {
					// The strip starts a 2 dp gap below the ad; with density 3.0 and a bottom of
					// 300 it spans rows 306 to 308.
					rect.top = adRect.bottom + (int) (2.0f * dm.density);
					rect.bottom = rect.top + 2;
					SdkLog.log("get bottom two line pixel");
				} else {
					// Above the ad, the strip ends 2 dp before its top; with density 2.0 and top
					// 1000 it spans rows 994 to 996.
					rect.top = adRect.top - (int) (2.0f * dm.density) - 2;
					rect.bottom = rect.top + 2;
					SdkLog.log("get top two line pixel");
				}
				Bitmap rectBitmap = Bitmap.createBitmap(bitmap, rect.left,
						rect.top, rect.width(), rect.height());
				// The strip is copied first, so the full capture can be released before its pixels
				// are read.
				view.destroyDrawingCache();
				bitmap.recycle();
				int pixelCount = rectBitmap.getWidth() * rectBitmap.getHeight();
				int[] pixels = new int[pixelCount];
				rectBitmap.getPixels(pixels, 0, rectBitmap.getWidth(), 0, 0,
						rectBitmap.getWidth(),
						rectBitmap.getHeight());
				long rTotal = 0;
				long gTotal = 0;
				long bTotal = 0;
				int width = rectBitmap.getWidth();
				int height = rectBitmap.getHeight();
				// first and last row of the sampled strip
				for (int m = 0; m < width; ++m) {
					int n = (height - 1) * width + m;
					rTotal += Color.red(pixels[m]) + Color.red(pixels[n]);
					gTotal += Color.green(pixels[m]) + Color.green(pixels[n]);
					bTotal += Color.blue(pixels[m]) + Color.blue(pixels[n]);
				}
				rectBitmap.recycle();
				
				int rAvg = (int) (rTotal / pixelCount);
				int gAvg = (int) (gTotal / pixelCount);
				int bAvg = (int) (bTotal / pixelCount);
				// Color.rgb sets full alpha, so the hex starts with "ff", e.g. "ff336699".
				String rgbhex = String.format("%x", Color.rgb(rAvg, gAvg, bAvg));
				AdView.putAvgColor(activity.toString(), rgbhex);

				SharedPreferences.Editor editor = activity.getSharedPreferences(
						"__sdk_avgclr", Context.MODE_PRIVATE).edit();
				editor.putString(activity.getClass().getName(),
						rgbhex);
				// commit blocks until the write finishes, on this background thread.
				editor.commit();
				long curEnd = System.currentTimeMillis();
				SdkLog.log("AdManager.getAverageColor time end, comsume:",
						(curEnd - curStart));
			}
		} catch (Exception e) {
			SdkLog.log("AdManager.getAverageColor exception", e);
		}
	}
}
