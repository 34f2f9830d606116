/*
 * Each file request waits in a public callback field until callValueCallback answers it; only one
 * request waits at a time, since a new one first answers the old with null.
 */
package com.netease.gl.glidentify.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The chrome of WebActivity: hands the page's title and load end to the WebViewCallback and
 * answers a page's file chooser, with a picked file (request 1) or, when the page asks to
 * capture, a new photo (request 2, written to mCurrentPhotoPath); WebActivity hands the result
 * back through callValueCallback.
 */
public class GLWebChromeClient extends WebChromeClient {
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CAPTURE = 2;

    private final Activity activity;
    private WebViewCallback webViewCallback;
    public ValueCallback<Uri> mValueCallbackBelowL;
    public ValueCallback<Uri[]> mValueCallbackAboveL;
    public String mCurrentPhotoPath;

    public GLWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webViewCallback != null) {
            webViewCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Fires for every progress report of 100, with false for isCallBackTitle.
        if (newProgress == 100 && webViewCallback != null) {
            webViewCallback.onPageFinished(false, view.getUrl());
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // An earlier unanswered request gets null before this one replaces it.
        callValueCallback(null);
        mValueCallbackAboveL = filePathCallback;
        try {
            if (params != null && params.isCaptureEnabled()) {
                // Timestamped names keep successive photos apart; the authority below must match
                // the provider declared for this app, or getUriForFile throws and the catch
                // applies.
                File photo = new File(activity.getExternalCacheDir(), "gl_identify_" + System.currentTimeMillis() + ".jpg");
                mCurrentPhotoPath = photo.getAbsolutePath();
                Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".glidentify.fileprovider", photo);
                // Write permission on the URI lets the camera app save into this app's file.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE);
            } else {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                activity.startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
            }
        } catch (Exception e) {
            // Returning false tells the WebView the chooser was not shown, and the callback is
            // dropped so callValueCallback will not answer it.
            mValueCallbackAboveL = null;
            return false;
        }
        return true;
    }

    /** Hands the chosen file (null: none) to the waiting page, once. */
    public void callValueCallback(Uri result) {
        if (mValueCallbackAboveL != null) {
            // A null result reaches the page as a null array, which cancels its request.
            mValueCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            // Cleared after use, so a second call for the same request does nothing.
            mValueCallbackAboveL = null;
        }
        if (mValueCallbackBelowL != null) {
            mValueCallbackBelowL.onReceiveValue(result);
            mValueCallbackBelowL = null;
        }
    }
}
