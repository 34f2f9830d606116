/*
 * Adds the "epayH5c" bridge on top of the base hybrid setup. Both bridge methods are called on a
 * WebView background thread, so they post to the view's thread and find their page through the
 * view's activity. openPage keeps an ActivityResultCallbackHandler so that a returning result can
 * reach the script.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;

import org.json.JSONObject;

/**
 * The web view of an H5C page. Besides the SDK's bridge, the page's script has "epayH5c":
 * setPageResult(json) adds to the result the page returns, openPage(url, jsCallbackId) opens a
 * page whose result comes back to the script function jsCallbackId.
 */
public class H5cWebView extends BaseWebView {
    /**
     * Replaced on every openPage call, so only the callback of the page opened last is kept.
     */
    private ActivityResultCallbackHandler pageResultCallback;

    public H5cWebView(Context context) {
        super(context, null);
    }

    public ActivityResultCallbackHandler getPageResultCallback() {
        return pageResultCallback;
    }

    @Override
    public void setHyBridConfigs(String url) {
        super.setHyBridConfigs(url);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setPageResult(final String json) {
                post(() -> {
                    try {
                        // Invalid JSON is dropped silently and leaves the page result as it was.
                        page().mergePageResult(new JSONObject(json));
                    } catch (Exception ignored) {
                    }
                });
            }

            @JavascriptInterface
            public void openPage(final String url, final String jsCallbackId) {
                post(() -> {
                    // Stored before the launch, so it is ready when the opened page's result
                    // returns.
                    pageResultCallback = new ActivityResultCallbackHandler(H5cWebView.this, jsCallbackId);
                    H5cPageConfig config = new H5cPageConfig();
                    config.jsCallbackId = jsCallbackId;
                    // The new page joins the current page's H5C flow and is launched from the
                    // current page.
                    H5CWebViewActivity.launch(page().getH5cControllerId(), page(), url, config);
                });
            }
        }, "epayH5c");
    }

    private H5CWebViewActivity page() {
        return (H5CWebViewActivity) LogicUtil.getActivityFromView(this);
    }
}
