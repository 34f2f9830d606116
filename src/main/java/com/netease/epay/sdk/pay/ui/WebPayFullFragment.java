/*
 * A full web page of a payment that names, through getType, the flow WebActivity reports to, and
 * whose back key walks the page history first.
 */
package com.netease.epay.sdk.pay.ui;

import android.webkit.WebView;

import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.pay.R;

/**
 * A full web page of a payment (arguments of WebViewFragment, and WebActivity_main_orderId): its
 * type is the flow it reports to.
 */
public abstract class WebPayFullFragment extends WebViewFragment {

    public abstract String getType();

    /** The back key walks the page's history; past its first page the screen's back follows. */
    @Override
    public boolean backKeyAction() {
        WebView webView = (WebView) findV(R.id.webView);
        // super walks back only when the page has history; false lets the screen's own back run,
        // as on the first page.
        return webView != null && webView.canGoBack() && super.backKeyAction();
    }
}
