/*
 * Lets WebActivity hear page events; GLWebChromeClient sends titles, and onPageFinished with false
 * when progress reaches 100.
 */
package com.netease.gl.glidentify.web;

import android.webkit.WebView;

/**
 * The events of a page in WebActivity.
 */
public interface WebViewCallback {
    void onPageFinished(boolean isCallBackTitle, String url);

    void onPageStarted(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    void onHandleOverrideUrl(boolean hadHandle);
}
