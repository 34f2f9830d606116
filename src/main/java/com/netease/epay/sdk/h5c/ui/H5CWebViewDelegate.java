/*
 * Wraps the shared web-page delegate for H5C. It keeps the url and the H5cWebView, installs the
 * H5C bridges before the base setup runs, and maps resume and pause to start and stop.
 */
package com.netease.epay.sdk.h5c.ui;

import android.text.TextUtils;

import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.ui.WebViewFragmentDelegate;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.h5c.view.H5CErrorView;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * The web view work of an H5C page: that of any SDK web page (WebViewFragmentDelegate), the page's
 * bridges, and the config's html when there is no url.
 */
public class H5CWebViewDelegate extends WebViewFragmentDelegate {
    private final String url;
    private H5cWebView webView;

    public H5CWebViewDelegate(H5CWebViewFragment fragment, String url, H5cPageConfig config) {
        // config.html is passed only when the url is empty, so a page that has a url ignores its
        // html.
        super(fragment, url, TextUtils.isEmpty(url) ? config.html : null, null, null, false);
        this.url = url;
    }

    public void initView(IWebViewFragmentService service, H5cWebView webView, H5CErrorView errorView, SwebProgressBar progressBar) {
        this.webView = webView;
        // The bridges are in place before the base delegate's setup runs.
        webView.setHyBridConfigs(url);
        super.initView(service, webView, errorView, progressBar);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** The title bar's back was pressed (tracked). */
    public void onWebViewNavClick() {
        // Tracked with the url the page was opened with; a later loadUrl does not change it.
        DATrackUtil.trackEvent("navBackClicked", "h5c", url, null);
    }

    public void onWebViewResume() {
        onStart();
    }

    public void onWebViewPause() {
        onStop();
    }
}
