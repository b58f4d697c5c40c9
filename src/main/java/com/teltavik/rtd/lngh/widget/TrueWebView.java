/*
 * Wraps a Tencent X5 WebView with fixed settings, a JavaScript bridge exposed to pages as
 * jsObject, and clients that forward page start, finish, error and progress events to a
 * WebViewCallback. Progress also drives the loadFinished flag, which becomes true at 100 and false
 * again on the next lower value. At 100 an empty message 0 also goes to the optional Handler.
 * setWebViewCallBack should be called before any page loads, because otherwise each forwarded
 * event throws and is only logged.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.CommonUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class TrueWebView extends WebView {

	private Handler handler;
	private boolean loadFinished = false;
	private WebViewCallback webViewCallBack;

	private boolean clearHistoryPending = false;
	private Context context;
	private JsInterface bridge;

	public TrueWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setWebViewClient(new WebViewClient() {

			@Override
			public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
				super.doUpdateVisitedHistory(webView, url, isReload);
				// The flag is consumed on the first history update after it is set. clearHistory
				// then runs after the new entry is recorded, so only the current page stays in the
				// back/forward list.
				if (clearHistoryPending) {
					clearHistoryPending = false;
					clearHistory();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// A missing or throwing callback is caught and logged here, so
					// super.onPageFinished still runs.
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
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				try {
					webViewCallBack.onReceivedError();
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request,
					WebResourceError error) {
				try {
					webViewCallBack.onReceivedError();
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				super.onReceivedError(webView, request, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					webViewCallBack.onProgressChanged(newProgress);
				} catch (Exception se) {
					LogUtils.e(CommonUtils.stackTraceToString(se));
				}
				// For example, progress 40, 90, 100 leaves loadFinished false, false, true, and
				// the Handler is messaged once at 100.
				if (newProgress == 100) {
					loadFinished = true;
					// The Handler is optional, and the message is sent only if one was set.
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				} else {
					if (TrueWebView.this.isLoadFinished()) {
						loadFinished = false;
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		this.setScrollbarFadingEnabled(false);
		this.setSaveEnabled(true);
		this.setNetworkAvailable(true);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setAllowFileAccess(false);
		this.getSettings().setSupportZoom(true);// 是否可以缩放
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setBuiltInZoomControls(false);// 设置显示缩放按钮
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setDomStorageEnabled(true);// LocalStorage启用
		this.getSettings().setAppCacheEnabled(true);

		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setDatabaseEnabled(true);// 启用或禁止WebView访问数据库
		this.getSettings().setGeolocationEnabled(true);// 启用定位
		// clearCache(true) also removes cached files on disk, so each new instance starts without
		// cached resources, even though LOAD_DEFAULT caching is configured above.
		this.clearCache(true);

		bridge = new JsInterface(context);
		// Page JavaScript reaches the bridge under the name jsObject. This works only because
		// JavaScript is enabled above.
		addJavascriptInterface(bridge, "jsObject");
	}

	public boolean isLoadFinished() {
		return loadFinished;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * A value set here lasts only until the next progress event, which overwrites it.
	 */
	public void setIsLoadFinished(boolean loadFinished) {
		this.loadFinished = loadFinished;
	}

	public void setWebViewCallBack(WebViewCallback webViewCallBack) {
		this.webViewCallBack = webViewCallBack;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
