/*
 * Full-screen dialog-style fragment that loads a URL or a form post in a BaseWebView under a title
 * bar. The bar's back icon switches between arrow and close to match the web history. The
 * factories store options in the arguments bundle. onViewCreated reads them, creates a
 * WebViewFragmentDelegate, hands it the web view, error view and progress bar, and starts loading.
 * Lifecycle events, activity results and finish are forwarded to the delegate, which exists only
 * after onViewCreated. Among the page callbacks, only changeBackIcon and setTitleText do anything
 * here.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.NetworkUtils;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SwebProgressBar;

public class WebViewDialogFragment extends SdkFragment implements IFullScreenDialogFragment, IWebViewFragmentService {

    public static final String NEED_TITLE_KEY = "WebView_isNeedTitle";
    public static final String TITLE_NAME_KEY = "WebView_TitleName";
    public static final String NEED_SECONDE_TITLE_KEY = "WebView_isNeedSecondTitle";
    public static final String NEED_BACK_KEY = "WebView_isNeedBack";
    public static final String URL_KEY = "WebView_postUrl";
    public static final String FORM_DATA_KEY = "WebView_postFormData";
    public static final String HELP_ADDRESS_KEY = "WebView_helpAddress";
    public static final String IS_LOGIN_KEY = "WebView_isLogin";
    public static final String COOKIE_KEY = "WebView_cookie";
    public static final String COOKIE_KEYS_KEY = "WebView_cookie_key";

    private FragmentTitleBar bar;
    private BaseWebView webView;
    private ErrorView webErrorView;
    private SwebProgressBar progressBar;
    private ImageView viewBack;

    /**
     * Null until onViewCreated, which is why every forwarding method checks it first.
     */
    private WebViewFragmentDelegate delegate;

    /**
     * Used as is when the fragment has no arguments.
     */
    private boolean needTitle = true;
    private String titleName, helpAddress, postUrl, postFormData,cookie,cookieKey;
    private boolean isLogin;


    /**
     * Shows the second title and the back button, with no cookie.
     */
    public static WebViewDialogFragment newInstance(boolean needTitle, String url) {
        return newInstance(needTitle,true,url,null,null);
    }

    public static WebViewDialogFragment newInstance(boolean needTitle,boolean needSecondTitle, String url,String cookieKey,String cookie){
        // Passes no title name, help address or form data, and the back button stays shown.
        return newInstance(needTitle, null, needSecondTitle,true, null, url, null,cookieKey,cookie);
    }
    public static WebViewDialogFragment newInstance(boolean needTitle, String titleName, boolean needSecondTitle, boolean needBack, String helpAddress, String postUrl, String postFormData,String cookieKey,String cookie) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, postUrl);
        args.putString(FORM_DATA_KEY, postFormData);
        args.putBoolean(NEED_TITLE_KEY, needTitle);
        args.putString(TITLE_NAME_KEY, titleName);
        args.putBoolean(NEED_BACK_KEY, needBack);
        args.putString(HELP_ADDRESS_KEY, helpAddress);
        args.putBoolean(NEED_SECONDE_TITLE_KEY, needSecondTitle);
        args.putString(COOKIE_KEY,cookie);
        args.putString(COOKIE_KEYS_KEY,cookieKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no form data, help address or cookie, so onViewCreated falls back to its defaults for
     * those. The userinfo string becomes the fixed title and overrides page titles in
     * setTitleText.
     */
    public static WebViewDialogFragment newInstance(boolean isNeedTitle, String userinfo,boolean needSecondTitle,boolean isNeedBack, String url, boolean isLogin) {
        WebViewDialogFragment dialogFragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NEED_TITLE_KEY, isNeedTitle);
        bundle.putBoolean(NEED_SECONDE_TITLE_KEY, needSecondTitle);
        bundle.putBoolean(NEED_BACK_KEY, isNeedBack);
        bundle.putString(URL_KEY, url);
        bundle.putString(TITLE_NAME_KEY, userinfo);
        bundle.putBoolean(IS_LOGIN_KEY, isLogin);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Steps back in web history only when an earlier entry exists, meaning the current index is
     * above 0. For example, at index 1 of two pages it goes back, and at index 0 it finishes.
     * Before onViewCreated there is no web view, so it finishes.
     */
    public void back() {
        if (webView == null) {
            finish();
            return;
        }
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        if (webView.canGoBack() && webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void changeBackIcon(WebView view) {
        if (view == null) return;
        // Uses the same test as back, so the icon always shows what a press will do: an arrow when
        // it steps history, a close icon when it finishes.
        WebBackForwardList webBackForwardList = view.copyBackForwardList();
        if (view.canGoBack() && webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            viewBack.setImageResource(R.drawable.epaysdk_icon_back);
        } else {
            viewBack.setImageResource(R.drawable.epaysdk_icon_close);
        }
    }

    public void finish() {
        // Does nothing before onViewCreated has created the delegate.
        if (delegate != null) delegate.finish(this);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is wrapped so the fragment behaves like a dialog inside the host
        // activity.
        View view = inflater.inflate(R.layout.epaysdk_fragdialog_webview, null);
        return new MockDialogFragmentLayout(this.getActivity(), view);
    }

    /**
     * This callback and the following page callbacks are no-ops here, so history updates, page
     * start and finish, HTTP errors and menu restore change nothing in this fragment.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void restoreActionMenu() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) delegate.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (delegate != null) delegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (delegate != null) delegate.onStop();
    }

    /**
     * Shared by the back icon and the error view's retry button. Retry keeps the error view and
     * shows a toast while offline. Otherwise it swaps back to the web view and reloads.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == viewBack) {
                back();
            } else if (view == webErrorView.getRetryButton()) {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtil.show(getContext(), "当前网络不可用，请检查网络配置");
                    return;
                }
                webErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bar = view.findViewById(R.id.ftb);
        // The bar's close button is hidden, and its back action goes through back so web history
        // is honoured.
        bar.setCloseShow(false);
        bar.setBackListener(view1 -> back());
        viewBack = bar.findViewById(R.id.iv_frag_back_c);
        if (viewBack != null) {
            viewBack.setOnClickListener(onClickListener);
            // Starts as a close icon because no history exists yet.
            viewBack.setImageResource(R.drawable.epaysdk_icon_close);
        }
        // Stays true when there are no arguments.
        boolean needSecondeTitle = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            needTitle = arguments.getBoolean(NEED_TITLE_KEY, true);
            titleName = arguments.getString(TITLE_NAME_KEY, null);
            helpAddress = arguments.getString(HELP_ADDRESS_KEY, null);
            needSecondeTitle = arguments.getBoolean(NEED_SECONDE_TITLE_KEY, true);
            // A missing or null URL falls back to the fixed default address.
            postUrl = arguments.getString(URL_KEY, "https://epay.example");
            postFormData = arguments.getString(FORM_DATA_KEY, null);
            // A missing or null cookie value and cookie key become empty strings rather than null.
            cookie = arguments.getString(COOKIE_KEY,"");
            cookieKey = arguments.getString(COOKIE_KEYS_KEY,"");
            isLogin = arguments.getBoolean(IS_LOGIN_KEY,false);
        }

        // The delegate is created with the parsed values. It must get its views through initView
        // before loadUrl, and the hybrid configuration is applied to the web view first.
        delegate = new WebViewFragmentDelegate(this, postUrl, postFormData,cookieKey,cookie,isLogin);
        webView = view.findViewById(R.id.webView);
        webView.setHyBridConfigs(postUrl);
        webErrorView = view.findViewById(R.id.webErrorView);
        webErrorView.setOnRetryBtnClickListener(onClickListener);
        // Without a title, the progress bar is never looked up, so the delegate receives null for
        // it.
        if (needTitle) {
            progressBar = view.findViewById(R.id.progressbar);
        } else {
            bar.setVisibility(View.GONE);
        }
        delegate.initView(this, webView, webErrorView, progressBar);
        bar.setSubtitleShow(needSecondeTitle);

        delegate.loadUrl();
    }

    @Override
    public void setTitleText(String title) {
        // A fixed title name always overrides the page's own title.
        if (!TextUtils.isEmpty(titleName)) {
            title = titleName;
        }

        // Titles longer than 9 characters are cut. For example, a 12-character title keeps its
        // first 9 characters plus "...", while a 9-character title stays whole.
        if (title != null && title.length() > 9) {
            title = title.substring(0, 9) + "...";
        }
        // A null or empty result leaves the bar's current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            bar.setTitle(title);
        }
    }
}
