/*
 * Connects a BaseWebView to its page: initView installs a WebViewClient and a WebChromeClient that
 * drive the progress bar and error view and forward events to the service, and loadUrl then sets
 * the cookie and starts the load. initView must run before loadUrl, which uses the web view it
 * stores. The lifecycle methods resume, pause and destroy that same web view, which is null before
 * initView and after onDestroy.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;

import java.nio.charset.StandardCharsets;

/**
 * The web view work of a web page: it loads the url (or posts the form data to it, or shows the
 * form page when there is no url), sets the cookie, drives the progress bar and the error view,
 * and tells the page what the web view does.
 */
public class WebViewFragmentDelegate {
    private final String url;
    private final String formData;
    private final String cookieKey;
    private final String cookie;
    /**
     * Set by initView and cleared by onDestroy; the lifecycle methods check it for null.
     */
    private BaseWebView webView;

    /** isLogin marks a sign-in page; such a page loads like any other. */
    public WebViewFragmentDelegate(IWebViewFragmentService service, String url, String formData, String cookieKey, String cookie, boolean isLogin) {
        this.url = url;
        this.formData = formData;
        this.cookieKey = cookieKey;
        this.cookie = cookie;
    }

    public void initView(final IWebViewFragmentService service, BaseWebView webView, final ErrorView errorView, final SwebProgressBar progressBar) {
        this.webView = webView;
        if (progressBar != null) {
            // Hidden until a page starts, then shown on each start and hidden when that page
            // finishes.
            progressBar.setVisibility(View.GONE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                service.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The title, the back icon and the page's own hook are told in that order after
                // every finished load.
                service.setTitleText(view.getTitle());
                service.changeBackIcon(view);
                service.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // History changes refresh the back icon too, as a finished load does.
                service.changeBackIcon(view);
                service.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page swaps the web view for the error view; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    view.setVisibility(View.GONE);
                    errorView.showError(String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors such as 404 are only passed on; the error view is not shown for
                // them.
                service.onReceivedHttpError(view, request, errorResponse);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // newProgress runs from 0 to 100 as the page loads.
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                service.setTitleText(title);
            }
        });
    }

    public void loadUrl() {
        // The cookie is set only when there is both a url and a key, as key=value on that url; a
        // null cookie gives the text key=null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookieKey)) {
            CookieManager.getInstance().setCookie(url, cookieKey + "=" + cookie);
        }
        // Three cases: no form data loads the url; form data without a url is shown as the HTML
        // page itself; both together post the data to the url as UTF-8 bytes.
        if (TextUtils.isEmpty(formData)) {
            webView.loadUrl(url);
        } else if (TextUtils.isEmpty(url)) {
            // With a null base url the HTML is loaded as about:blank.
            webView.loadDataWithBaseURL(null, formData, "text/html", "utf-8", null);
        } else {
            webView.postUrl(url, formData.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Closes the page's screen. */
    public void finish(IWebViewFragmentService service) {
        // The service is cast to Fragment, so it must be one; a page with no activity does
        // nothing.
        if (((Fragment) service).getActivity() != null) {
            ((Fragment) service).getActivity().finish();
        }
    }

    /** No page here opens a screen for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
        if (webView != null) {
            // onStart resumes and onStop pauses the web view, so its timers and scripts follow the
            // page's visibility.
            webView.onResume();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            // Destroyed once; the null makes every later lifecycle call skip it.
            webView.destroy();
            webView = null;
        }
    }
}
