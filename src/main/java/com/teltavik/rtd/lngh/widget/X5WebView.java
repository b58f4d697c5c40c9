/*
 * Configures a Tencent X5 WebView and routes its events to a WebViewCallback, with a JavaScript
 * bridge exposed as jsObject. Navigation to a fixed list of addresses, or to any URL containing
 * cpdUrl, is claimed by the client and so is not loaded here. The chrome client forwards progress,
 * an almost-loaded signal above 80, titles and file-chooser requests, and tracks loadFinished.
 * loadUrlAndClearHistory uses a pending flag that the next history update consumes.
 * setCallDuringSeconds calls a page function through JavaScript.
 */
package com.teltavik.rtd.lngh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.CommonUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;

public class X5WebView extends WebView {

	// 这些页面地址不在本WebView中加载
	private static final String[] excludedUrls = { "http://buy.ccb.com/mTouchIndex.jhtml",
			"http://buy.ccb.com/client/index.jhtml", "http://buy.ccb.com/mTouchCat.jhtml",
			"http://buy.ccb.com/mDiscovery/index.jhtml", "http://buy.ccb.com/client/category.jhtml" };
	private Context context;
	private JsInterface bridge;
	private WebViewCallback webViewCallBack;
	private boolean clearHistoryPending = false;
	private boolean loadFinished = false;
	/**
	 * Unlike excludedUrls, which must match exactly, this prefix is matched as a substring
	 * anywhere in the URL.
	 */
	private final String cpdUrl = "http://buy.ccb.com/client/cpd";

	/**
	 * Only the two-argument constructor, which layout inflation uses, applies the settings,
	 * clients and bridge in initSettings.
	 */
	public X5WebView(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSettings();
		getView().setClickable(true);
	}

	private void initSettings() {
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(false);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		// Long.MAX_VALUE removes any size cap on the application cache.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		bridge = new JsInterface(context);
		addJavascriptInterface(bridge, "jsObject");

		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					webViewCallBack.onPageFinished(url);
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// pageUrl is updated before the callback and before any script on the new page can
				// reach jsObject.
				bridge.pageUrl = url;
				try {
					webViewCallBack.onPageStarted();
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
			}

			// Only this legacy-signature overload forwards errors to the callback. A missing
			// callback is caught and logged.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					webViewCallBack.onReceivedError();
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				boolean result = false;
				// Returning true means the WebView does not load the URL itself. For example, a
				// link to cpdUrl followed by "?id=1" is dropped because it contains cpdUrl.
				if (Arrays.asList(excludedUrls).contains(request.getUrl().toString())
						|| request.getUrl().toString().contains(cpdUrl)) {
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(webView, request);
				}
				return result;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
				boolean result = false;
				// This overload applies the same rule to engines that pass only the URL string.
				if (Arrays.asList(excludedUrls).contains(url) || url.contains(cpdUrl)) {
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(webView, url);
				}
				return result;
			}

			@Override
			public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
				super.doUpdateVisitedHistory(webView, url, isReload);
				// The flag is consumed on the first history update after loadUrlAndClearHistory
				// sets it. That leaves the newly loaded page as the only history entry.
				if (clearHistoryPending) {
					clearHistoryPending = false;
					clearHistory();
				}
			}
		});

		this.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				try {
					webViewCallBack.onProgressChanged(newProgress);
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}

				// onAlmostLoaded fires on every update above 80. Progress 85, 95 and 100 therefore
				// calls it three times.
				if (newProgress > 80) {
					try {
						webViewCallBack.onAlmostLoaded();
					} catch (Exception se) {
						LogUtils.e(CommonUtils.stackTraceToString(se));
					}
				}
				// At 100 the flag becomes true, and any later lower value resets it for the next
				// load.
				if (newProgress == 100) {
					loadFinished = true;
				} else {
					if (isLoadFinished()) {
						loadFinished = false;
					}
				}
				super.onProgressChanged(webView, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				if (webViewCallBack != null) {
					webViewCallBack.onReceivedTitle(title);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning true tells the engine the chooser is handled here, so filePathCallback
				// must eventually be answered by the callback.
				if (webViewCallBack != null) {
					webViewCallBack.onShowFileChooser(filePathCallback);
				}
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (webViewCallBack != null) {
					webViewCallBack.openFileChooser(uploadMsg);
				}
			}
		});

		Bundle data = new Bundle();
		data.putBoolean("standardFullScreen", false);
		data.putBoolean("supportLiteWnd", false);
		data.putInt("DefaultVideoScreen", 1);
		// These video parameters are passed only when the extension object is available. Otherwise
		// the step is skipped.
		if (getX5WebViewExtension() != null) {
			getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
		}
	}

	/**
	 * The flag must be set before loadUrl so that the history update for this load clears the
	 * older entries.
	 */
	public void loadUrlAndClearHistory(String url) {
		clearHistoryPending = true;
		loadUrl(url);
	}

	public boolean isLoadFinished() {
		return loadFinished;
	}

	/**
	 * seconds is pasted unquoted into the script. For example, "30" yields
	 * setCallDuringSeconds(30), so it must be valid JavaScript such as a number. Below API 18 the
	 * call goes through a javascript: URL, and the returned value is not used.
	 */
	public void setCallDuringSeconds(String seconds) {
		if (Build.VERSION.SDK_INT < 18) {
			loadUrl("javascript:setCallDuringSeconds(" + seconds + ")");
		} else {
			evaluateJavascript("javascript:setCallDuringSeconds(" + seconds + ")", new ValueCallback() {

				@Override
				public void onReceiveValue(Object value) {
					handleValue((String) value);
				}

				public void handleValue(String value) {

				}
			});
		}
	}

	public void setWebViewCallBack(WebViewCallback webViewCallBack) {
		this.webViewCallBack = webViewCallBack;
	}

	private WebViewClient defaultClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
}
