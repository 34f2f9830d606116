/*
 * Created when a page opens another page for a result; handleResult ignores the request and result
 * codes and only evaluates the callback script.
 */
package com.netease.epay.sdk.h5c.util;

import android.content.Intent;
import android.webkit.WebView;

/**
 * Hands the result of a page opened for a result (extra "data", a JSON object) to the opening
 * page's script: jsCallbackId(data), or jsCallbackId(null) without one.
 */
public class ActivityResultCallbackHandler {
    private final WebView webView;
    private final String jsCallbackId;

    public ActivityResultCallbackHandler(WebView webView, String jsCallbackId) {
        this.webView = webView;
        this.jsCallbackId = jsCallbackId;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        String result = data != null ? data.getStringExtra("data") : null;
        // The extra goes in raw as script text, so {"a":1} calls cb({"a":1}), and missing data
        // calls cb(null).
        webView.evaluateJavascript(jsCallbackId + "(" + result + ")", null);
    }
}
