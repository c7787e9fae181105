package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobads.remote.core.AdWebView;
import com.baidu.mobads.remote.widget.TabLimit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class App2ActivityTest {
	static final String URL = "http://land/page";
	AdServer server;
	ActivityController<ProxyActivity> controller;
	App2Activity page;

	@Before
	public void setUp() throws Exception {
		server = new AdServer(new byte[0]);
		// The activity's package manager reads meta-data from the application, so report urls
		// point at the test server.
		AdViewTest.setMetaData(RuntimeEnvironment.getApplication(), server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void open(int e75, String searchWord) {
		// The search word is inserted without escaping, so tests pass plain words only.
		Intent intent = new Intent().putExtra("paramsJson", "{\"url\":\"" + URL + "\",\"e75\":" + e75
				+ ",\"from\":\"feed\",\"searchWord\":\"" + searchWord + "\",\"linkUrls\":[\"http://link/1\",\"tel:123\"]}");
		controller = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
		page = controller.get().app2Activity;
	}

	WebViewClient client() {
		return shadowOf(page.curWebview).getWebViewClient();
	}

	String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	View loadingView() {
		// Child 2 of a tab layout is its loading view, in the order addTab builds it.
		return ((ViewGroup) page.curWebview.getParent()).getChildAt(2);
	}

	void touch(int... actions) {
		for (int action : actions) {
			// Each event is at point (1,1) with time 0; ACTION_DOWN then UP makes a click, and a
			// MOVE in between makes a move.
			page.curWebview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
	}

	// a link the user clicked
	void click(String url) {
		// The anchor hit-test result makes the navigation look like a link the user tapped.
		shadowOf(page.curWebview).setHitTestResult(shadowOf(page.curWebview).createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		client().shouldOverrideUrlLoading(page.curWebview, url);
	}

	// closes the page and waits for its reports
	void close() throws Exception {
		// destroy queues the close report, and join waits up to five seconds for the report
		// thread, which ends once quitSafely has drained its queue.
		controller.pause().stop().destroy();
		page.eventHandler.getLooper().getThread().join(5000);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	TextView tabEntry(int index, int child) {
		return (TextView) ((ViewGroup) page.tabs.getChildAt(index)).getChildAt(child);
	}

	@Test
	public void opensTheUrlAndFollowsItsProgress() {
		open(0, "");
		assertEquals(URL, loaded(page.curWebview));
		// A load the user did not touch shows the loading view.
		assertEquals(View.VISIBLE, loadingView().getVisibility());
		ProgressBar progressBar = (ProgressBar) ((ViewGroup) page.curWebview.getParent()).getChildAt(1);
		shadowOf(page.curWebview).getWebChromeClient().onProgressChanged(page.curWebview, 40);
		idle();
		assertEquals(40, progressBar.getProgress());
		assertEquals("40%", ((TextView) loadingView()).getText().toString());
		// Without an earlier touch, a clicked link loads in the same tab.
		click("http://land/next");
		assertEquals("http://land/next", loaded(page.curWebview));
		shadowOf(page.curWebview).getWebChromeClient().onProgressChanged(page.curWebview, 100);
		idle();
		// At 100 the progress bar becomes INVISIBLE and the loading view GONE, and the tab title
		// becomes the loaded url.
		assertEquals(View.INVISIBLE, progressBar.getVisibility());
		assertEquals(View.GONE, loadingView().getVisibility());
		assertEquals("http://land/next", tabEntry(0, 0).getText().toString());
		// a client without a loading view follows progress all the same
		new ProgressChromeClient(page, progressBar, null, null, page.curWebview).onProgressChanged(page.curWebview, 30);
		assertEquals(30, progressBar.getProgress());
	}

	@Test
	public void pageEventsAreReportedOnceEach() throws Exception {
		open(2, "");
		client().onPageStarted(page.curWebview, URL, null);
		// eventOrder counts the ordered reports, and one has been made by this point.
		client().onLoadResource(page.curWebview, URL);
		assertEquals(1, page.eventOrder);
		client().onLoadResource(page.curWebview, "http://land/a.css");
		client().onLoadResource(page.curWebview, "intent://app");
		client().onLoadResource(page.curWebview, "market://app");
		client().onPageFinished(page.curWebview, URL);
		close();
		// Four reports in order: two page events carrying order 0 and 1 with e75 and from, the
		// native app report, and the close report of type 39.
		assertEquals(4, server.requests.size());
		String[] types = { "37", "38", "45", "39" };
		for (int i = 0; i < 4; i++) {
			Uri report = Uri.parse("http://h" + server.requests.get(i));
			assertEquals(types[i], report.getQueryParameter("type"));
			JSONObject info = new JSONObject(report.getQueryParameter("info"));
			assertEquals(page.paramsJson, info.get("paramsJson"));
			if (i < 2) {
				assertEquals(i, info.get("order"));
				assertEquals(2, info.get("e75"));
				assertEquals("feed", info.get("from"));
			}
		}
		JSONObject close = new JSONObject(Uri.parse("http://h" + server.requests.get(3)).getQueryParameter("info"));
		// The close report carries the reason back, at most one tab, and a land count of 1.
		assertEquals("back", close.get("obj"));
		assertEquals(1, close.get("maxTabs"));
		assertEquals(1, close.get("land"));
	}

	@Test
	public void clickedLinksOpenNewTabsUpToTheLimit() {
		open(2, "");
		click("http://land/2");
		assertEquals(1, page.tabs.size());
		// A click before any touch stays in the first tab; after a touch, each clicked link opens
		// a new tab.
		touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		AdWebView first = page.curWebview;
		for (int i = 0; i < TabLimit.MAX + 1; i++) {
			click("http://land/" + i);
		}
		assertEquals(TabLimit.MAX, page.tabs.size());
		assertEquals(TabLimit.MAX, page.maxTabs);
		assertNotSame(first, page.curWebview);
		assertEquals("http://land/" + TabLimit.MAX, loaded(page.curWebview));
		assertEquals("http://land/2", loaded(first));
	}

	@Test
	public void otherSchemesOpenOutside() {
		open(0, "");
		client().onPageFinished(page.curWebview, URL);
		// An .apk url opens outside and the tab keeps its page; because a page had finished
		// loading, the activity stays open.
		click("http://land/app.apk?v=1");
		assertEquals("http://land/app.apk?v=1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		assertEquals(URL, loaded(page.curWebview));
		click("market://details?id=x");
		assertFalse(controller.get().isFinishing());
		// In a fresh page where nothing has finished loading, a url sent outside closes the
		// activity with reason otherBrowser.
		open(0, "");
		click("tel:123");
		assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
		assertTrue(controller.get().isFinishing());
		assertEquals("otherBrowser", page.closeReason);
	}

	@Test
	public void tabsSwitchAndClose() {
		open(3, "");
		touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		AdWebView first = page.curWebview;
		click("http://land/2");
		AdWebView second = page.curWebview;
		// Tapping the first entry's title brings the first webview back.
		tabEntry(0, 0).performClick();
		idle();
		assertSame(first, page.curWebview);
		// Closing the current first tab with X shows the second tab, now the only one, at child 2
		// of the container after the tab bar and bottom bar.
		tabEntry(0, 1).performClick();
		idle();
		assertSame(second, page.curWebview);
		assertEquals(1, page.tabs.size());
		assertSame(page.tabViews.get(second.getId()), page.webContainer.getChildAt(2));
		// Closing the last tab finishes the activity with reason tabC.
		tabEntry(0, 1).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		assertEquals("tabC", page.closeReason);
	}

	@Test
	public void bottomBarSearchesAndOpensLinks() {
		open(0, "");
		ViewGroup bar = (ViewGroup) page.webContainer.getChildAt(1);
		// An empty search word gives no search button, so the bar holds only the two link buttons.
		assertEquals(2, bar.getChildCount());
		open(2, "shoes");
		bar = (ViewGroup) page.webContainer.getChildAt(1);
		// The search button opens a new tab with the search url for the word.
		bar.getChildAt(0).performClick();
		idle();
		assertEquals(2, page.tabs.size());
		assertEquals("http://www.baidu.com/s?wd=shoes", loaded(page.curWebview));
		bar.getChildAt(1).performClick();
		idle();
		// The http link button loads its url in the current webview, and tel:123 goes to an
		// outside activity.
		assertEquals("http://link/1", loaded(page.curWebview));
		bar.getChildAt(2).performClick();
		idle();
		assertEquals("tel:123", shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void touchesCountClicksAndMovesAndHideLoading() {
		open(0, "");
		touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// A down then up counts as one click, and a sequence with a move counts as a move instead.
		touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(1, page.clickCount);
		assertEquals(1, page.moveCount);
		assertTrue(page.hasClicked);
		// A touch hides the loading view.
		assertEquals(View.GONE, loadingView().getVisibility());
		// After this touch sequence, which ended with a move, a clicked link still leaves one tab.
		click("http://land/2");
		assertEquals(1, page.tabs.size());
	}
}
