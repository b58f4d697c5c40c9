/*
 * Callbacks through which a web view reports loading progress, titles, errors and file-chooser
 * requests to its host, and through which it asks the host to navigate.
 */
package com.teltavik.rtd.lngh.widget;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * WebView Callback
 * 
 */
public interface WebViewCallback {
    void setProgress(int newProgress);
    void setTitle(String title);
    void openFileChooser(ValueCallback<Uri> uploadMsg);
    /**
     * Takes an array of Uris, unlike openFileChooser's single Uri.
     */
    void onShowFileChooser(ValueCallback<Uri[]> uploadFile);
    void onPageStarted();
    void goBack();
    void loadUrl(String url);
    void reload();
    // Called by X5WebView and TrueWebView as well.
    void onPageFinished(String url);
    void onReceivedError();
    void onProgressChanged(int newProgress);
    void onAlmostLoaded();
    void onReceivedTitle(String title);
}
