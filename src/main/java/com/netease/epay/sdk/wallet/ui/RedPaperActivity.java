/*
 * Copies key_redpaper_url into the intent's url extra before WebViewActivity.onCreate runs, so the
 * base screen gets it. If the extra is absent, url is set to null.
 */
package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * The account's red packets: the web page of extra "key_redpaper_url" (the wallet's
 * couponMainUrl).
 */
public class RedPaperActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("key_redpaper_url"));
        super.onCreate(savedInstanceState);
    }
}
