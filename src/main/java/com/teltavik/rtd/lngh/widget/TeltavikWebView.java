package com.teltavik.rtd.lngh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view (X5; the system WebView when the X5 core is absent), inflated from layouts.
 * Pages get the {@link JsInterface} bridge as "jsObject" (answering only the app's own hosts)
 * and no file access; titles, loaded URLs and file choosers go to the
 * {@link WebViewListener}. In hotline mode "tel:" links open the dialer.
 */
public class TeltavikWebView extends WebView {

    public interface WebViewListener {
        void onFileChooser(ValueCallback<Uri> filePathCallback);

        void onFileChooserMultiple(ValueCallback<Uri[]> filePathsCallback);

        void onTitleReceived(String title);

        void onUrlLoaded(String url);
    }

    private WebViewListener listener;
    private boolean hotline;
    private final JsInterface bridge;

    @SuppressLint("SetJavaScriptEnabled")
    public TeltavikWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        bridge = new JsInterface(context);
        addJavascriptInterface(bridge, "jsObject");

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (hotline && url != null && url.startsWith("tel:")) {
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(dial);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bridge.pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onUrlLoaded(url);
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (listener != null) {
                    listener.onFileChooser(uploadMsg);
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams params) {
                if (listener == null) {
                    return false;
                }
                listener.onFileChooserMultiple(filePathCallback);
                return true;
            }
        });
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void loadPage(String url) {
        bridge.pageUrl = url;
        loadUrl(url);
    }

    public void reloadPage() {
        reload();
    }

    public boolean canGoBackPage() {
        return canGoBack();
    }

    public void goBackPage() {
        goBack();
    }

    /** Hotline mode: "tel:" links open the dialer instead of failing in the page. */
    public void enableHotline() {
        hotline = true;
    }

    /** Hands the last call's length in seconds to the page's setCallDuringSeconds function. */
    public void setCallDuringSeconds(String seconds) {
        evaluateJavascript("setCallDuringSeconds(" + seconds + ")", null);
    }

    /** Stops the page and frees the view; it must not be used afterwards. */
    public void release() {
        stopLoading();
        destroy();
    }
}
