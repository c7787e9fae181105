package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.AdService;
import com.baidu.mobads.patch.ExtraQuery;
import com.baidu.mobads.remote.core.SdkConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest implements AdViewListener {
	final List<String> events = new ArrayList<String>();
	AdServer server;
	Activity activity;
	AdView adView;

	/**
	 * Each callback adds one tag, so tests compare the whole sequence as one string.
	 */
	public void onAdShow() { events.add("show"); }
	public void onAdClick() { events.add("click"); }
	public void onAdFailed(int code) { events.add("failed " + code); }
	public void onAdSwitch() { events.add("switch"); }

	// the app's manifest meta-data; a null server sets none
	static void setMetaData(Context context, String server) {
		// App id and secret are fixed, so the tests can expect app1 and sec1 in page settings and
		// reports.
		Bundle metaData = new Bundle();
		metaData.putString(AdManager.APP_ID, "app1");
		metaData.putString(AdManager.APP_SEC, "sec1");
		if (server != null) {
			metaData.putString(AdManager.SERVER, server);
		}
		// Writes the bundle into the shadow package manager, where AdManager.getMetaData reads it
		// back.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName()).applicationInfo.metaData = metaData;
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer("PATCH".getBytes());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		setMetaData(activity, server.url());
		// A fixed ANDROID_ID makes reports carry sn=dev1.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		adView = newAdView(1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AdView newAdView(int adType) {
		AdView view = new AdView(activity, "ap1", adType);
		view.setListener(this);
		FrameLayout root = new FrameLayout(activity);
		// This background colour surrounds the ad, and the colour test reads it back as ff306090.
		root.setBackgroundColor(Color.rgb(0x30, 0x60, 0x90));
		root.addView(view, new FrameLayout.LayoutParams(200, 50));
		activity.setContentView(root);
		// Runs pending main-thread work, so the view is attached before a test starts.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	// the page's call, as the WebView hands it over
	void call(String method, String params) {
		AdContainer container = adView.getAdContainer();
		shadowOf(container).getWebViewClient().onLoadResource(container,
				"mobads://" + method + "?" + Uri.encode(params));
	}

	String lastUrl() {
		// The page's answers arrive as javascript: urls loaded into the container.
		return shadowOf(adView.getAdContainer()).getLastLoadedUrl();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Tries up to 500 times, 10 ms apart (about five seconds), idling the main looper so
		// posted work can run; the final assert fails the test on a timeout.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void pageCallsReachTheAppUntilDestroyed() {
		// The view starts hidden and the page reveals it; a setVisibility value of 8 maps to
		// View.GONE.
		assertEquals(View.INVISIBLE, adView.getVisibility());
		call("onInited", "{\"inited\":true}");
		assertEquals(View.VISIBLE, adView.getVisibility());
		call("setVisibility", "{\"v\":8}");
		assertEquals(View.GONE, adView.getVisibility());
		call("onAdShow", "{}");
		call("onAdClick", "{}");
		call("onAdFailed", "{\"failCode\":3}");
		call("onAdSwitch", "{}");
		// After destroy the last onAdShow must not reach the listener, so the list ends at switch.
		adView.destroy();
		call("onAdShow", "{}");
		assertEquals("[show, click, failed 3, switch]", events.toString());
	}

	@Test
	public void badJsonFromThePage() {
		// The three unparseable calls must not throw; together they must give exactly one failure,
		// code 1, and leave the view invisible.
		call("onAdFailed", "{oops");
		call("onInited", "{oops");
		call("setVisibility", "{oops");
		assertEquals("[failed 1]", events.toString());
		assertEquals(View.INVISIBLE, adView.getVisibility());
	}

	@Test
	public void getConfsAnswersThePage() throws Exception {
		// channelId is a static field on the host class, so the test sets it directly and expects
		// it back as CHID.
		AdService.channelId = "ch1";
		call("getConfs", "{\"token\":\"cb\"}");
		String url = lastUrl();
		assertTrue(url, url.startsWith("javascript:cb({") && url.endsWith("})"));
		// Strips "javascript:cb(" and the closing parenthesis, then parses the json argument.
		JSONObject confs = new JSONObject(url.substring("javascript:cb(".length(), url.length() - 1));
		assertEquals("app1", confs.get("APPSID"));
		assertEquals("sec1", confs.get("APPSEC"));
		assertEquals(activity.getPackageName(), confs.get("PACK"));
		assertEquals("ap1", confs.get("AP"));
		assertEquals(SdkConstants.nVersion, confs.get("N"));
		assertEquals("ch1", confs.get("CHID"));
		assertTrue(confs.has("SN") && confs.has("WRAPPER") && confs.has("WRAPPER_VER"));
	}

	@Test
	public void clickOpensTheLandingPage() {
		// jsonPar holds the landing json as an escaped string, and it must arrive unchanged as the
		// paramsJson extra after the click.
		call("setActionUrl", "{\"jsonPar\":\"{\\\"url\\\":\\\"http://land\\\"}\"}");
		call("onAdClick", "{}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("{\"url\":\"http://land\"}", intent.getStringExtra("paramsJson"));
		assertEquals("[click]", events.toString());
	}

	@Test
	public void updatePatchDownloadsOnlyANewerVersion() throws Exception {
		final File file = new File(activity.getFilesDir(), "patch.jar");
		String url = server.url() + "/patch.jar";
		// The first call has the current version and must not download; the second is one version
		// newer and must answer callback p.
		call("updatePatch", "{\"v\":" + SdkConstants.nVersion + ",\"token\":\"old\",\"url\":\"" + url + "\"}");
		call("updatePatch", "{\"v\":" + (SdkConstants.nVersion + 1) + ",\"token\":\"p\",\"url\":\"" + url + "\"}");
		waitFor(() -> lastUrl().startsWith("javascript:p("));
		assertEquals("javascript:p({\"success\":true})", lastUrl());
		assertEquals("PATCH", new String(Files.readAllBytes(file.toPath())));
		// The server recorded exactly one request, for the patch, so the equal-version call
		// fetched nothing.
		assertEquals("[/patch.jar?null]", server.requests.toString());
	}

	@Test
	public void sendActivationReachesThePatchClass() {
		// The method name follows "invoke."; the test expects ExtraQuery to have received the
		// activity and the raw json.
		call("invoke.sendActivation", "{\"a\":1}");
		assertEquals(activity, ExtraQuery.context);
		assertEquals("{\"a\":1}", ExtraQuery.json);
	}

	@Test
	public void linksSslAndVideoErrors() {
		AdContainer container = adView.getAdContainer();
		// A container that is not a video ad keeps the link in the WebView by returning false.
		assertFalse(shadowOf(container).getWebViewClient().shouldOverrideUrlLoading(container, "http://ad/2"));

		adView = newAdView(AdContainer.VIDEO_AD);
		container = adView.getAdContainer();
		// A video container hands the link to an outside activity and returns true.
		assertTrue(shadowOf(container).getWebViewClient().shouldOverrideUrlLoading(container, "http://ad/2"));
		assertEquals("http://ad/2", shadowOf(activity).getNextStartedActivity().getDataString());
		final boolean[] cancelled = new boolean[1];
		// The SSL error must be cancelled, not allowed to proceed.
		shadowOf(container).getWebViewClient().onReceivedSslError(container, new android.webkit.SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
		// Only the error on errorUrl, the page itself, counts as a failure, so the error on the
		// other url adds nothing.
		shadowOf(container).getWebViewClient().onReceivedError(container, -2, "x", "http://other");
		shadowOf(container).getWebViewClient().onReceivedError(container, -2, "x", container.errorUrl);
		assertEquals("[failed 1]", events.toString());
	}

	@Test
	public void failureIsReportedToTheServer() throws Exception {
		call("onAdFailed", "{\"failCode\":7}");
		// The failure report is sent from another thread, so the test waits for the server.
		waitFor(() -> server.requests.size() == 1);
		// type=25 comes first, then the query from buildReportUrl, then info holding the failure
		// code.
		assertEquals("/report?type=25&appid=app1&ap=ap1&sn=dev1&info=7",
				server.requests.get(0));

		// With the server meta-data removed, buildReportUrl gives "" and the reporter must send
		// nothing, so the count stays at 1.
		setMetaData(activity, null);
		new AdInfoReporter(adView, "8").run();
		assertEquals(1, server.requests.size());
	}

	@Test
	public void averageColorBesideTheAdIsKept() throws Exception {
		call("onAdShow", "{}");
		// The colour is saved under the activity's class name in the __sdk_avgclr preferences.
		waitFor(() -> activity.getSharedPreferences("__sdk_avgclr", 0).contains(activity.getClass().getName()));
		// ff306090 is the background set in newAdView, written as aarrggbb hex, and it is also
		// kept in AdView.avgColors under the activity's toString.
		assertEquals("ff306090", activity.getSharedPreferences("__sdk_avgclr", 0)
				.getString(activity.getClass().getName(), ""));
		assertEquals("ff306090", AdView.avgColors.get(activity.toString()));
	}
}
