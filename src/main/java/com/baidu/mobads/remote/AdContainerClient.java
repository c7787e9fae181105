package com.baidu.mobads.remote;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.baidu.mobads.remote.core.BaseWebViewClient;
import com.baidu.mobads.remote.core.SdkConstants;
import com.baidu.mobads.remote.core.SdkLog;
import com.baidu.mobads.remote.core.SdkUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

class AdContainerClient extends BaseWebViewClient {
	final AdContainer container;

	AdContainerClient(AdContainer container) {
		super();
		this.container = container;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Calls are dispatched only while JsInterface.destroyed is false; otherwise the URL is
		// handed to the base client like any other resource.
		if (url.startsWith("mobads://")) {
			if (JsInterface.destroyed.get()) {
				super.onLoadResource(view, url);
			} else {
				SdkLog.log("AdContainer.onLoadResource threadid:"
						+ Thread.currentThread().getId());
				// mobads://methodName?params
				String str = SdkUtils.unwrapUrl(url);
				str = str.substring("mobads://".length());
				String methodName = str.substring(0, str.indexOf("?"));
				String params = str.substring(methodName.length() + 1);
				SdkLog.log("AdContainer.webViewClient.onLoadResource methodName="
						+ methodName + "  params=" + params);
				if (methodName.equals("onAdSwitch")) {
					container.listener.onAdSwitch();
				} else if (methodName.equals("onAdShow")) {
					container.listener.onAdShow();
				} else if (methodName.equals("onAdFailed")) {
					try {
						JSONObject jsonObject = new JSONObject(params);
						// failCode defaults to 1 when absent; a params string that is not JSON
						// skips the callback entirely.
						int statusCode = jsonObject.optInt("failCode", 1);
						container.listener.onAdFailed(statusCode);
					} catch (Exception e) {
					}
				} else if (methodName.equals("onAdClick")) {
					container.listener.onAdClick();
				} else if (methodName.equals("getConfs")) {
					// token stays empty if params are not JSON, and the reply is still sent with
					// it.
					String token = "";
					JSONObject jsonObject = new JSONObject();
					try {
						token = new JSONObject(params).optString("token");
						SdkLog.log("AdContainer set Confs");
						Context context = container.getContext();

						jsonObject.putOpt("BT", 3);
						jsonObject.putOpt("APPSID", AdManager.getAppId(context));
						jsonObject.putOpt("APPSEC",
								AdManager.getAppSec(context));

						// Both reflective lookups write CHID: the ad service value overwrites the
						// ad settings value when its lookup succeeds, and each failure is only
						// logged.
						ClassLoader loader = AdView.getProxyLoader();
						try {
							Class<?> adSettingsClass = loader
									.loadClass(SdkUtils.adSettingsClassName());
							Field channelId = adSettingsClass
									.getDeclaredField("channelId");
							channelId.setAccessible(true);
							jsonObject.putOpt("CHID",
									(String) channelId.get(null));
						} catch (Exception e) {
							SdkLog.log("AdSettings channelId not exists");
						}
						try {
							Class<?> adServiceClass = loader
									.loadClass(SdkUtils.adServiceClassName());
							Field channelId = adServiceClass
									.getDeclaredField("channelId");
							channelId.setAccessible(true);
							String out = (String) channelId.get(null);
							SdkLog.log("AdService.channelId = " + out);
							jsonObject.putOpt("CHID", out);
						} catch (Exception e) {
							SdkLog.log(e.getMessage());
						}

						jsonObject.putOpt("PACK",
								AdManager.getAppPackage(context));
						jsonObject.putOpt("AP", container.getAp());

						jsonObject.putOpt("WRAPPER", SdkConstants.wrapperName
								+ "bt3");
						jsonObject.putOpt("WRAPPER_VER",
								SdkConstants.wrapperVersion);
						jsonObject.putOpt("N", SdkConstants.nVersion);
						jsonObject.putOpt("SMS", true);
						jsonObject.putOpt("MAI", true);
						jsonObject.putOpt("SN", AdManager.getDeviceId(context));
					} catch (Exception e) {
					} finally {
						// the page always gets an answer, even a partial one
						container.listener.fireEvent(token,
								jsonObject.toString());
					}
				} else if (methodName.equals("setActionUrl")) {
					// urls stays "" if params fail to parse, and becomes "{}" when jsonPar is
					// absent.
					String urls = "";
					try {
						urls = new JSONObject(params).optString("jsonPar",
								"{}");
					} catch (Exception e) {
					} finally {
						container.listener.setActionUrl(urls, true);
					}
				} else if (methodName.equals("setVisibility")) {
					// Visibility stays INVISIBLE only if params fail to parse; a parsed object
					// without "v" gives optInt's default 0, which is View.VISIBLE.
					int visibility = View.INVISIBLE;
					try {
						visibility = new JSONObject(params).optInt("v");
					} catch (Exception e) {
					} finally {
						container.listener.setVisibility(visibility);
					}
				} else if (methodName.equals("onInited")) {
					// onInited receives false when params are unparsable or lack "inited".
					boolean inited = false;
					try {
						inited = new JSONObject(params).optBoolean("inited");
					} catch (Exception e) {
					} finally {
						container.listener.onInited(inited);
					}
				} else if (methodName.equals("invoke.sendActivation")) {
					try {
						JSONObject jsonObject = new JSONObject(params);
						// Calls sendActivation on the named class through SdkUtils.invokeMethod,
						// passing the params JSON after a "{activity}|||" prefix; any failure is
						// dropped.
						SdkUtils.invokeMethod(container.getContext(),
								"com.baidu.mobads.patch.ExtraQuery",
								"sendActivation", "{activity}|||"
										+ jsonObject.toString());
					} catch (Exception e) {
					}
				} else if (methodName.equals("updatePatch")) {
					try {
						JSONObject jsonObject = new JSONObject(params);
						int curVer = jsonObject.optInt("v");
						String token = jsonObject.optString("token");
						// getString throws when "url" is missing, so updatePatch is not called;
						// "v" defaults to 0 and token to "".
						String patchUrl = jsonObject.getString("url");
						container.listener.updatePatch(curVer, patchUrl, token);
					} catch (Exception e) {
					}
				}
			}
		} else {
			super.onLoadResource(view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		SdkLog.log("AdContainer onReceivedError", errorCode, description,
				failingUrl);
		// Only a failure on the video error URL of a video SDK view reaches the player; the base
		// handling runs either way.
		if (container.videoSdkView.isVideoSdkView()
				&& container.errorUrl.equals(failingUrl)) {
			container.getVideoPlayer().onVideoError();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// cancel() aborts the load on any certificate error, with no option to proceed.
		handler.cancel();
		SdkLog.log("AdContainer ssl error & cancel!");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = true;
		SdkLog.log("AdContainer shouldOverrideUrlLoading", url
				+ "  type=" + container.adType);
		// Returning false lets the WebView load the URL itself for ad types 1 and 3; other types
		// open it in an external browser and return true so the WebView skips it.
		if (container.adType == 1 || container.adType == 3) {
			handled = false;
		} else {
			SdkUtils.openBrowser(view.getContext(), url);
		}
		return handled;
	}
}
