/*
 * Callbacks a web page gets from WebViewFragmentDelegate's clients; all but setTitleText default
 * to doing nothing, so a page implements the title and only the events it cares about.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * A page that shows a web view: WebViewFragmentDelegate tells it what the web view does; a page
 * overrides what it acts on.
 */
public interface IWebViewFragmentService {

    default void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    default void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    default void onPageFinished(WebView view, String url) {
    }

    default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    default void changeBackIcon(WebView view) {
    }

    default void restoreActionMenu() {
    }

    /**
     * Called when a page finishes loading and when its title arrives.
     */
    void setTitleText(String title);
}
