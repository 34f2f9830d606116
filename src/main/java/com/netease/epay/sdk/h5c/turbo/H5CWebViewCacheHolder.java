/*
 * Process-wide singleton whose obtain always builds a fresh H5cWebView on the given context, so no
 * web view is shared between pages.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;

import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * Hands out the web views of H5C pages; none is kept warm, so each page gets a new one.
 */
public class H5CWebViewCacheHolder {
    private static final H5CWebViewCacheHolder INSTANCE = new H5CWebViewCacheHolder();

    public static H5CWebViewCacheHolder getInstance() {
        return INSTANCE;
    }

    public H5cWebView obtain(Context context) {
        return new H5cWebView(context);
    }
}
