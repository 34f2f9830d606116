/*
 * A WebView whose setHyBridConfigs turns on JavaScript and DOM storage and adds the epaySdk
 * bridge. Pages call send, which posts to the main thread and passes the activity, the type and
 * the parsed JSON to Hybrid.dispatch.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The SDK's web view: scripts on, and the bridge "epaySdk" whose send(type, json) hands a page's
 * message to Hybrid on the main thread.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setHyBridConfigs(String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String type, final String json) {
                // Bridge calls arrive on a thread other than the main one, so the work is posted
                // to the view's thread before it touches the UI.
                post(() -> {
                    try {
                        // Null json becomes an empty object, and malformed JSON or a failure
                        // inside dispatch is swallowed, so the page gets no error back. The
                        // activity may be null when the view's context wraps none.
                        Hybrid.dispatch(LogicUtil.getActivityFromView(BaseWebView.this), type, new JSONObject(json == null ? "{}" : json));
                    } catch (Exception ignored) {
                    }
                });
            }
        }, "epaySdk");
    }
}
