/*
 * Shows one H5C page inside H5CWebViewActivity. The arguments carry the URL and page config, and
 * onViewCreated checks them. It then builds the title bar from the config, takes a web view from
 * H5CWebViewCacheHolder and hands the views to H5CWebViewDelegate, which loads the page. Resume,
 * pause, destroy and activity results are passed to the delegate. onClick handles the title-bar
 * back and close buttons and the error view's retry and exit buttons. Back presses from the
 * activity reach backKeyAction, where QuickBackClickHandler decides whether to consume them; that
 * handler is reset on every visited-history update.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.speed.SpeedFrameLayout;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.NetworkUtils;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.msg.H5cWebViewOptionMsg;
import com.netease.epay.sdk.h5c.turbo.H5CWebViewCacheHolder;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;
import com.netease.epay.sdk.h5c.util.QuickBackClickHandler;
import com.netease.epay.sdk.h5c.view.H5CErrorView;
import com.netease.epay.sdk.h5c.view.H5cWebView;

public class H5CWebViewFragment extends FullSdkFragment implements View.OnClickListener, IWebViewFragmentService {

    /**
     * Tag the host activity uses to find this fragment.
     */
    public static final String TAG = "H5CWebViewFragment";

    private LinearLayout webViewContainer;
    private H5cWebView webView;
    private H5CErrorView webErrorView;
    private SwebProgressBar progressBar;
    private ImageView viewClose;
    private ImageView viewBack;

    /**
     * Holds the whole page config, not just title settings.
     */
    private H5cPageConfig titleConfig;
    private String url;
    private ActivityTitleBar bar;
    private H5CWebViewDelegate delegate;
    private QuickBackClickHandler quickBackClickHandler;

    public H5CWebViewFragment() {

    }

    /**
     * The URL and config go into the arguments so that readArgs can read them back, including
     * after the fragment is recreated.
     */
    public static H5CWebViewFragment newInstance(String url, H5cPageConfig titleConfig) {
        H5CWebViewFragment fragment = new H5CWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("page_config", titleConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when the arguments are usable. Otherwise it returns a message for the first
     * problem found: no bundle, no config, or neither a URL nor HTML. An empty URL is accepted
     * when the config has HTML.
     */
    private String readArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return "页面配置为空";
        }

        url = bundle.getString("url");
        titleConfig = (H5cPageConfig) bundle.getSerializable("page_config");
        if (titleConfig == null) {
            return "打开页面配置为空";
        }

        if (TextUtils.isEmpty(url) && !titleConfig.hasHtml()) {
            return "url为空或者html为空";
        }

        return null;
    }

    /**
     * The web view may come from a cache. Scrollbars, full-size layout params and the background
     * are applied each time it is obtained.
     */
    private H5cWebView requireWebView() {
        H5cWebView webView = H5CWebViewCacheHolder.getInstance().obtain(getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setBackgroundColor(getResources().getColor(R.color.epaysdk_bg));
        webView.setContentDescription("epaysdk_bg");
        return webView;
    }


    @Override
    protected void back(View view) {
        super.back(view);
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * If the activity shows its interception dialog, the close is stopped there. Otherwise the
     * activity finishes, which in H5CWebViewActivity runs finishImmediately.
     */
    private void onClosePage() {
        //1.处理intercept
        if (needInterceptClose()) {
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private boolean needInterceptClose() {
        return getActivity() instanceof H5CWebViewActivity && ((H5CWebViewActivity) getActivity()).needIntercept();
    }

    /**
     * The delegate is notified on every press. The return is false before setupViews has created
     * the quick-back handler.
     */
    @Override
    public boolean backKeyAction() {
        if (delegate != null)
            delegate.onWebViewNavClick();
        return quickBackClickHandler != null && quickBackClickHandler.handleBack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Invalid arguments end the page with FC1503 before any view or delegate is set up.
        String error = readArgs();
        if (!TextUtils.isEmpty(error)) {
            exit("FC1503", error);
            return;
        }

        setupViews(view);

        loadUrl();
    }

    private void setupViews(View view) {
        // The delegate is created before the views so that initView below can be handed the web
        // view, error view and progress bar.
        delegate = new H5CWebViewDelegate(this, url, titleConfig);
        bar = rootView.findViewById(R.id.atb);
        bar.setVisibility(titleConfig.titleVisible ? View.VISIBLE : View.GONE);
        viewBack = bar.findViewById(R.id.ivBack);
        viewClose = bar.findViewById(R.id.ivClose);
        bar.setBackShow(titleConfig.showBack);
        bar.setCloseShow(titleConfig.showClose);
        // Saves the current menu state so that restoreActionMenu can bring it back later.
        bar.saveActionMenuStates();
        // A configured title wins; setTitleText ignores page titles whenever one is set.
        if (titleConfig.hasTitle()) {
            bar.setTitle(titleConfig.title);
        }
        bar.setCloseListener(this);
        bar.setBackListener(this);

        // The time taken to obtain the web view and add it to the container is reported to
        // SpeedManager.
        long webViewCreateStart = System.currentTimeMillis();
        webViewContainer = view.findViewById(R.id.webview_container);
        webView = requireWebView();
        webViewContainer.addView(webView);
        SpeedManager.getInstance().markWebViewCreate(webViewCreateStart, System.currentTimeMillis());
        webErrorView = view.findViewById(R.id.webErrorView);
        webErrorView.setOnRetryBtnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar);
        delegate.initView(this, webView, webErrorView, progressBar);

        // The handler is bound to this web view instance.
        quickBackClickHandler = new QuickBackClickHandler(webView);
        webErrorView.setExitListener(this);
    }

    private void loadUrl() {
        delegate.loadUrl();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LogUtil.d("SDK.H5C", "doUpdateVisitedHistory: " + url + ", isReload: " + isReload);
        // Each history update resets the quick-back state.
        if (quickBackClickHandler != null) {
            quickBackClickHandler.reset();
        }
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
    public void changeBackIcon(WebView view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }

        // Runs after the delegate has seen the result, so both get the same request code and data.
        ActivityResultCallbackHandler callbackHandler = webView.getPageResultCallback();
        if (callbackHandler != null) {
            callbackHandler.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            back(v);
        } else if (v == viewClose) {
            onClosePage();
        } else if (v == webErrorView.getRetryButton()) {
            // When offline, the retry shows a toast and leaves the error view in place.
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtil.show(getContext(), "当前网络不可用，请检查网络配置");
                return;
            }
            webErrorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        } else if (v == webErrorView.getExitButton()) {
            // ERROR_PAGE is set first so that exit, which changes only a NORMAL reason, keeps it.
            if (getActivity() instanceof H5CWebViewActivity) {
                ((H5CWebViewActivity) getActivity()).setFinishReason(Constants.ActivityFinishReason.ERROR_PAGE);
            }
            exit("FC2701", "页面加载失败[" + webErrorView.getErrorInfo() + "]");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onWebViewResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onWebViewPause();
        }
    }

    /**
     * Marks the host's finish reason as ERROR_PARAM unless one is set already, then hands the code
     * and message to the controller with the current activity.
     */
    private void exit(String code, String error) {
        ControllerResult controllerResult = new ControllerResult(code, error);
        controllerResult.activity = getActivity();
        if (getActivity() instanceof H5CWebViewActivity
                && ((H5CWebViewActivity) getActivity()).getFinishReason() == Constants.ActivityFinishReason.NORMAL) {
            ((H5CWebViewActivity) getActivity()).setFinishReason(Constants.ActivityFinishReason.ERROR_PARAM);
        }
        H5CController.dealResult(controllerResult);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_h5c_frag, container, false);
        // Wraps the layout for speed measurement, keyed by the host activity's simple class name.
        return SpeedFrameLayout.wrapper(getActivity().getClass().getSimpleName(), view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void restoreActionMenu() {
        bar.restoreActionMenuStatus();
    }


    /**
     * Titles from the page apply only when the config has no title, and empty titles are skipped.
     */
    @Override
    public void setTitleText(String title) {
        if (titleConfig.hasTitle()) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            bar.setTitle(title);
        }
    }

    /**
     * Needs setupViews to have run, since bar is assigned there.
     */
    public boolean isTitleBarVisible() {
        return bar.getVisibility() == View.VISIBLE;
    }

    public void loadUrl(String url) {
        if (delegate != null) {
            delegate.loadUrl(url);
        }
    }

    /**
     * Applies every field of the message. Unlike setTitleText, the title is set even when the
     * config already has one.
     */
    public void updateTitleConfig(H5cWebViewOptionMsg optionMsg) {
        bar.setVisibility(optionMsg.visible ? View.VISIBLE : View.GONE);
        bar.setBackShow(optionMsg.showBack);
        bar.setCloseShow(optionMsg.showClose);
        bar.setTitle(optionMsg.title);
    }
}
