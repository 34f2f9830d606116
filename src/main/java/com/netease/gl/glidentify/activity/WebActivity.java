/*
 * Shows one web page, whose address comes in through the launch intent's URL extra, in a WebView
 * with a back button and a header that follows the page title. onCreate checks the extra and
 * applies the shared settings from setDefaultWebViewSetting. It then installs a WebViewClient that
 * routes http(s), .apk and custom-scheme links, and a GLWebChromeClient whose title callback
 * updates the header, all before the first loadUrl. File chooser results come back through
 * onActivityResult to that same GLWebChromeClient, and onDestroy tears the WebView down through
 * destroyWebView.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.web.GLWebChromeClient;
import com.netease.gl.glidentify.web.WebViewCallback;

import java.io.File;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra key for the page address; onCreate shows an error toast and finishes when it is
     * missing or empty.
     */
    public static final String URL = "url";

    private WebView webView;

    private GLWebChromeClient glWebChromeClient;
    /**
     * Set to true after the first custom-scheme link is handled, whether or not launching it
     * worked. Until then a failed launch is silent; after that, each failure shows the install
     * prompt toast.
     */
    private boolean firstSchemeDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_web);

        // The back icon always closes the activity, unlike the system back key, which first walks
        // back through page history in onBackPressed.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.web);
        // Both guards end the activity before any WebView setup, so a bad launch never loads a
        // page.
        if (getIntent() == null) {
            ToastUtil.showToast(WebActivity.this, "链接有误");
            finish();
            return;
        }

        String urlStr = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(urlStr)) {
            ToastUtil.showToast(WebActivity.this, "链接有误");
            finish();
            return;
        }

        // Settings go on before the clients and the first load, so the first request already
        // carries the extended user agent.
        setDefaultWebViewSetting(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (url.endsWith(".apk")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.loadUrl(url);
                            }
                        } else {
                            view.loadUrl(url);
                        }

                        return false;
                    } else {
                        Uri uri = Uri.parse(url);
                        // Only the exact lowercase scheme matches, since Uri.getScheme keeps the
                        // case as written; an upper-case variant falls through to return false.
                        if (url != null && uri.getScheme() != null && uri.getScheme().equals("neteasegl")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                WebActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                if (firstSchemeDone) {
                                    ToastUtil.showToast(WebActivity.this, "请先安装大神");
                                }
                            }
                            firstSchemeDone = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        });

        glWebChromeClient = new GLWebChromeClient(this);
        webView.setWebChromeClient(glWebChromeClient);
        glWebChromeClient.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onPageFinished(boolean isCallBackTitle, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header view is looked up on each title change, and a layout without it is
                // simply skipped.
                TextView tvTitle = findViewById(R.id.tv_title);
                if (tvTitle != null) tvTitle.setText(title);
            }

            @Override
            public void onHandleOverrideUrl(boolean hadHandle) {
            }
        });

        webView.loadUrl(urlStr);
    }

    @Override
    public void onBackPressed() {
        // Back walks through WebView history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Static, so any WebView can get the same configuration; a null view is ignored. Database and
     * app cache share the directory from FileUtil.webView, and the app cache limit is 6020 * 1024
     * = 6,164,480 bytes. Mixed content mode is set only on API 21 and up, the first level with
     * that setter.
     */
    public static void setDefaultWebViewSetting(WebView webView) {
        if (webView == null) return;
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLightTouchEnabled(true);
        webSetting.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(FileUtil.webView(webView.getContext()));
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(FileUtil.webView(webView.getContext()));
        webSetting.setAppCacheMaxSize(6020 * 1024);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        setGodLikeUA(webView);
    }

    /**
     * Appends a fixed suffix to the WebView's current user agent, so each call adds it again;
     * setDefaultWebViewSetting makes exactly one call. Returns silently for a null view or null
     * settings.
     */
    public static void setGodLikeUA(WebView webView) {
        if (webView == null) return;
        if (webView.getSettings() == null) return;
        String userAgent = webView.getSettings().getUserAgentString() + " gl_Identify/1.4.6";
        webView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    protected void onDestroy() {
        // Also runs when onCreate finished early, because webView is assigned before the intent
        // checks; destroyWebView tolerates null.
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes used by GLWebChromeClient are handled, and only while it
        // holds a pending callback of either kind. result stays null on cancel, on a pick with no
        // data, or on a capture with no stored path, and it is still passed to callValueCallback.
        // Example: RESULT_OK for REQUEST_CAPTURE with a stored path yields a file Uri for that
        // path.
        if (requestCode==GLWebChromeClient.REQUEST_PICK||requestCode==GLWebChromeClient.REQUEST_CAPTURE){
            if (glWebChromeClient==null){
                return;
            }
            if (null == glWebChromeClient.mValueCallbackBelowL && null == glWebChromeClient.mValueCallbackAboveL) {
                return;
            }
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == GLWebChromeClient.REQUEST_PICK) {
                    if (data != null) {
                        result = data.getData();
                    }
                } else if (requestCode == GLWebChromeClient.REQUEST_CAPTURE) {
                    if (!TextUtils.isEmpty(glWebChromeClient.mCurrentPhotoPath)) {
                        File file = new File(glWebChromeClient.mCurrentPhotoPath);
                        Uri localUri = Uri.fromFile(file);
                        // A media-scan broadcast for the new photo is sent before its Uri is
                        // handed back, so the image gets registered with the media store.
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        sendBroadcast(localIntent);
                        result = Uri.fromFile(file);
                    }
                }
            }
            glWebChromeClient.callValueCallback(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 销毁webview
     * @param webView webview
     */
    public void destroyWebView(WebView webView) {
        // The view is detached from its parent first, since WebView.destroy is meant for a view no
        // longer in a window. Loading then stops, JavaScript is turned off, and history and cache
        // are cleared (disk files too, because of clearCache(true)) before destroy. The view must
        // not be used after this call.
        if (null == webView) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.freeMemory();
        webView.removeAllViews();
        webView.destroy();
    }
}
