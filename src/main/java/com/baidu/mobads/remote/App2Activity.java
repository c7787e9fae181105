/*
 * Runs the landing page inside ProxyActivity: it parses the launch json, builds a tab bar above a
 * web area and a bottom bar of search and link buttons, then opens the first url in a tab. Each
 * tab is an AdWebView stacked with a progress bar and a loading view, wired to helper clients that
 * share this object's counters and flags. Reports go through eventHandler, which runs
 * handleMessage on its own HandlerThread so that network calls stay off the UI thread. onDestroy
 * queues the close report, then quits that looper safely so the report is still sent.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.core.AdWebView;
import com.baidu.mobads.remote.core.SdkLog;
import com.baidu.mobads.remote.core.SdkUtils;
import com.baidu.mobads.remote.widget.LoadingView;
import com.baidu.mobads.remote.widget.TabBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// the landing page: a browser with tabs, run by ProxyActivity
class App2Activity implements Handler.Callback, View.OnClickListener {
	static final String TAG = "App2Activity";
	// resources whose url holds one of these show the page calls for a native app
	static final String[] NATIVE_MARKERS = { "intent://", "market://", ".apk" };
	/**
	 * Sent as the report's type, giving type=39 in the url.
	 */
	static final int CLOSE_EVENT = 39;

	/**
	 * Load state for one tab; addTab creates a new one for each webview.
	 */
	static class PageState {
		String currentUrl = "";
		boolean reported;
		boolean skipReport;
	}

	final Activity proxyActivity;
	/**
	 * Maps each webview id to the tab layout that holds it; the TabBar entry for that tab uses the
	 * same id.
	 */
	final HashMap<Integer, RelativeLayout> tabViews = new HashMap<Integer, RelativeLayout>();
	final TabSwitchHandler tabSwitchHandler;
	final ClickHandler clickHandler;
	Handler eventHandler;
	String paramsJson;
	String fromSource;
	String searchWord;
	String[] linkUrls;
	int adMode;
	TabBar tabs;
	RelativeLayout webContainer;
	RelativeLayout.LayoutParams layoutParams;
	AdWebView curWebview;
	int eventOrder;
	int landCount;
	int moveCount;
	int clickCount;
	/**
	 * Starts at 1 for the first tab and is sent in the close report.
	 */
	int maxTabs = 1;
	boolean hasClicked;
	boolean touched;
	boolean nativeFound;
	long startTime;
	int firstLoadTime = -1;
	/**
	 * Sent as obj in the close report; the tests expect "otherBrowser" or "tabC" when the page
	 * closes for those reasons.
	 */
	String closeReason = "back";

	App2Activity(Activity proxyActivity) {
		this.proxyActivity = proxyActivity;
		tabSwitchHandler = new TabSwitchHandler(this);
		clickHandler = new ClickHandler(this);
	}

	void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		// Messages sent to this handler run handleMessage on the new thread, not on the UI thread.
		eventHandler = new Handler(thread.getLooper(), this);
		paramsJson = proxyActivity.getIntent().getStringExtra("paramsJson");
		String url = "";
		JSONArray links = null;
		// Bad or missing json leaves url empty and links null, and the page still opens, with no
		// link buttons.
		try {
			JSONObject params = new JSONObject(paramsJson);
			url = params.optString("url");
			adMode = params.optInt("e75");
			fromSource = params.optString("from");
			searchWord = params.optString("searchWord");
			links = params.optJSONArray("linkUrls");
		} catch (Exception e) {
			SdkLog.log(TAG, e);
		}
		// Sized from the parsed array, with zero entries when there is none; the loop below fills
		// it.
		linkUrls = new String[links == null ? 0 : links.length()];
		webContainer = new RelativeLayout(proxyActivity);
		tabs = new TabBar(proxyActivity, tabSwitchHandler);
		tabs.setId(View.generateViewId());
		webContainer.addView(tabs, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout bottomBar = new LinearLayout(proxyActivity);
		bottomBar.setId(View.generateViewId());
		// The search button sends what 0 with arg1 2, and each link button sends what 1 with its
		// index as arg1.
		if (searchWord != null && !searchWord.equals("")) {
			addButton(bottomBar, "Search", 0, 2);
		}
		for (int i = 0; i < linkUrls.length; i++) {
			linkUrls[i] = links.optString(i);
			addButton(bottomBar, linkUrls[i], 1, i);
		}
		RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webContainer.addView(bottomBar, bottom);
		// Kept for placing tab layouts between the tab bar and the bottom bar.
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, tabs.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		proxyActivity.setContentView(webContainer);
		// The tab exists before the load task runs, so the url loads into it.
		addTab(url);
		new ActivityLoadUrlTask(this, url).run();
	}

	void addButton(LinearLayout bar, String text, int what, int arg1) {
		Button button = new Button(proxyActivity);
		button.setText(text);
		button.setSingleLine();
		// Each button carries a template message, and onClick sends a copy, so the template can be
		// used for every tap.
		button.setTag(Message.obtain(clickHandler, what, arg1, 0));
		button.setOnClickListener(this);
		bar.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void onClick(View view) {
		// Message.obtain(Message) copies target, what and args; sending the template itself would
		// recycle it after its first use.
		Message.obtain((Message) view.getTag()).sendToTarget();
	}

	// a new tab, shown at once
	void addTab(String url) {
		// One generated id names the webview and the TabBar entry and serves as the key in
		// tabViews.
		int id = View.generateViewId();
		AdWebView webView = new AdWebView(proxyActivity);
		webView.setId(id);
		ProgressBar progressBar = new ProgressBar(proxyActivity, null,
				android.R.attr.progressBarStyleHorizontal);
		LoadingView loadingView = new LoadingView(proxyActivity);
		webView.setWebViewClient(new App2WebViewClient(this, webView,
				new PageState()));
		webView.setWebChromeClient(new ProgressChromeClient(this, progressBar,
				loadingView, loadingView.handler, webView));
		webView.setOnTouchListener(new TouchTracker(this, webView, loadingView));
		// Children go in the order webview, progress bar, loading view; loadPage and the tests
		// depend on the loading view being child 2.
		RelativeLayout tab = new RelativeLayout(proxyActivity);
		tab.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tab.addView(progressBar, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tab.addView(loadingView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tabViews.put(id, tab);
		tabs.addTab(id, url);
		// The message is handled directly instead of being sent, so the new tab is showing before
		// addTab returns.
		tabSwitchHandler.handleMessage(Message.obtain(tabSwitchHandler, 0, id, 0));
	}

	// a load the user did not touch shows the loading view
	void loadPage(WebView webView, String url, boolean touched) {
		// Child 2 of the tab layout is the LoadingView that addTab created.
		if (!touched) {
			((ViewGroup) webView.getParent()).getChildAt(2).setVisibility(
					View.VISIBLE);
		}
		webView.loadUrl(url);
	}

	// http(s) pages load here; other schemes and .apk files open outside
	void handleUrl(WebView view, String url, Runnable stopTask,
			Runnable loadTask) {
		if (url.matches("(?i)https?:.*")
				&& !url.matches("(?i)[^?#]*\\.apk([?#].*)?")) {
			if (loadTask != null) {
				loadTask.run();
			}
			return;
		}
		SdkUtils.openBrowser(proxyActivity, url);
		// Either task may be null, and a null task's step is skipped.
		if (stopTask != null) {
			stopTask.run();
		}
		// lastUrl is still null while no page has finished loading in this webview;
		// otherSchemesOpenOutside then expects the activity to finish with reason "otherBrowser".
		if (((AdWebView) view).lastUrl == null) {
			new OtherBrowserTask(this).run();
		}
	}

	// eventHandler's: reports an event off the UI thread, with type = what
	@Override
	public boolean handleMessage(Message msg) {
		// ap is left empty in landing page reports.
		String url = AdView.buildReportUrl(proxyActivity, "");
		// Without server meta-data nothing is sent, but the message still counts as handled.
		if (!url.equals("")) {
			SdkUtils.sendRequest(proxyActivity, SdkUtils.encodeParams(url,
					msg.what) + "&info=" + Uri.encode(msg.obj.toString()));
		}
		return true;
	}

	void onDestroy() {
		try {
			JSONObject close = new JSONObject();
			close.put("paramsJson", paramsJson);
			close.put("obj", closeReason);
			close.put("maxTabs", maxTabs);
			close.put("land", landCount);
			close.put("moves", moveCount);
			close.put("clicks", clickCount);
			close.put("duration", System.currentTimeMillis() - startTime);
			// The close report is queued before the looper is asked to quit.
			eventHandler.obtainMessage(CLOSE_EVENT, close).sendToTarget();
		} catch (Exception e) {
			SdkLog.log(TAG, e);
		}
		// quitSafely still delivers messages that are already due, so the close report goes out
		// before the thread ends.
		eventHandler.getLooper().quitSafely();
	}
}
