/*
 * One-shot back guard over a WebView: pressed blocks a second history step until reset clears it.
 */
package com.netease.epay.sdk.h5c.util;

import android.webkit.WebView;

/**
 * The back key first walks the page history, once per page: a second press before the page
 * changes (a page that stays) goes on to the screen's back.
 */
public class QuickBackClickHandler {
    private final WebView webView;
    private boolean pressed;

    public QuickBackClickHandler(WebView webView) {
        this.webView = webView;
    }

    /** True when the press went back in the history. */
    public boolean handleBack() {
        // Goes back only when no step is pending and the history has an entry; otherwise the
        // caller handles back.
        if (pressed || !webView.canGoBack()) {
            return false;
        }
        pressed = true;
        webView.goBack();
        return true;
    }

    public void reset() {
        pressed = false;
    }
}
