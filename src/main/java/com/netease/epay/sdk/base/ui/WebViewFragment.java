/*
 * A full-screen web page: onViewCreated reads the dialog-style arguments to set up the title bar,
 * then hands the web view, error view and progress bar to a WebViewFragmentDelegate, which loads
 * the page and calls back through IWebViewFragmentService. The back key and the title's back icon
 * both end in backKeyAction, which goes back in the web history or closes the screen. The delegate
 * owns the web view's life and is destroyed with the fragment.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.FragmentTitleBar;

/**
 * A full web page of a FragmentLayoutActivity (WebViewActivity); the back key and the back icon
 * walk the page history, then act as the screen's back key. It takes the arguments of
 * WebViewDialogFragment.
 */
public class WebViewFragment extends FullSdkFragment implements IWebViewFragmentService {
    private FragmentTitleBar bar;
    private BaseWebView webView;
    private WebViewFragmentDelegate delegate;
    private String titleName;

    public static WebViewFragment newInstance(boolean needTitle, String titleName, boolean needSecondTitle, boolean needBack, String helpAddress, String url, String formData, String cookieKey, String cookie) {
        WebViewFragment fragment = new WebViewFragment();
        // A throwaway WebViewDialogFragment packs the arguments, so both pages read the same keys.
        fragment.setArguments(WebViewDialogFragment.newInstance(needTitle, titleName, needSecondTitle, needBack, helpAddress, url, formData, cookieKey, cookie).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_fragdialog_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // A title given here stops setTitleText from replacing it with the page's own title.
        titleName = args.getString(WebViewDialogFragment.TITLE_NAME_KEY);
        final String helpAddress = args.getString(WebViewDialogFragment.HELP_ADDRESS_KEY);
        bar = view.findViewById(R.id.ftb);
        // Each flag is true when its key is missing.
        bar.setVisibility(args.getBoolean(WebViewDialogFragment.NEED_TITLE_KEY, true) ? View.VISIBLE : View.GONE);
        bar.setSubtitleShow(args.getBoolean(WebViewDialogFragment.NEED_SECONDE_TITLE_KEY, true));
        bar.setBackShow(args.getBoolean(WebViewDialogFragment.NEED_BACK_KEY, true));
        // The close button is always hidden on this page.
        bar.setCloseShow(false);
        // The back icon goes through the activity's onBackPressed, so it reaches backKeyAction
        // like the hardware key.
        bar.setBackListener(v -> getActivity().onBackPressed());
        bar.setTitle(titleName);
        // The help link shows only when an address is given, and opens that address in a new
        // WebViewActivity.
        if (!TextUtils.isEmpty(helpAddress)) {
            bar.getRightText().show().setText("帮助").setOnClickListener(v -> WebViewActivity.launch(getActivity(), helpAddress));
        }
        webView = view.findViewById(R.id.webView);
        String url = args.getString(WebViewDialogFragment.URL_KEY);
        // Set up with the url before the delegate installs its clients and loads it.
        webView.setHyBridConfigs(url);
        delegate = new WebViewFragmentDelegate(this, url, args.getString(WebViewDialogFragment.FORM_DATA_KEY),
                args.getString(WebViewDialogFragment.COOKIE_KEYS_KEY), args.getString(WebViewDialogFragment.COOKIE_KEY), false);
        ErrorView errorView = view.findViewById(R.id.webErrorView);
        // Retry hides the error view and reloads; the delegate's onReceivedError hides the web
        // view again if the main page fails once more.
        errorView.setOnRetryBtnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        });
        delegate.initView(this, webView, errorView, view.findViewById(R.id.progressbar));
        delegate.loadUrl();
    }

    /** Goes back in the page history when there is one; else the screen closes. */
    @Override
    public boolean backKeyAction() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        // Always true, so FragmentLayoutActivity never runs its own back or exit dialog for this
        // page.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is null when onViewCreated never ran; otherwise it destroys the web view.
        if (delegate != null) delegate.onDestroy();
    }

    @Override
    public void setTitleText(String title) {
        // The page's title fills in only when no title was passed and the page gives a non-empty
        // one.
        if (TextUtils.isEmpty(titleName) && !TextUtils.isEmpty(title)) {
            bar.setTitle(title);
        }
    }
}
