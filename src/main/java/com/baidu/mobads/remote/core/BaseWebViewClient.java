/*
 * A WebViewClient subclass that adds nothing to the platform's default handling.
 */
package com.baidu.mobads.remote.core;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
