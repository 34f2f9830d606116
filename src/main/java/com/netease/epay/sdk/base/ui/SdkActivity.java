/*
 * Common lifecycle of the SDK's screens: onCreate registers the screen with
 * FrameworkActivityManager, applies the subclass's orientation and status-bar choices, then calls
 * onCreateSdkActivity, and onDestroy unregisters it. The back key is routed into back(null), which
 * subclasses override, while onResume and onPause keep isBackground current.
 */
package com.netease.epay.sdk.base.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.UiUtil;

/**
 * Base of the SDK's screens: it registers the screen with FrameworkActivityManager, applies the
 * orientation lock and status bar the subclass asks for, and turns the back key into back(null).
 */
public abstract class SdkActivity extends FragmentActivity {
    /** True while the screen is not in the foreground. */
    protected boolean isBackground;

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass hook runs last, after registration and window setup, so its content goes
        // into a window that is already set up.
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().add(this);
        if (shouldLockScreenOrientation()) {
            // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen had when it was
            // created.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        if (isTransparentStatusBar()) {
            // Transparent is the default; a subclass returns false from isTransparentStatusBar to
            // keep the theme's colour.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        onCreateSdkActivity(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with add in onCreate, so the manager does not keep a destroyed screen.
        FrameworkActivityManager.getInstance().remove(this);
    }

    @Override
    public void onBackPressed() {
        // The default back-key handling is replaced entirely; the key goes through back, which
        // subclasses override.
        back(null);
    }

    /** The back action of the screen (back key or a title bar's back button): it closes. */
    public void back(View view) {
        // The keyboard is closed through the focused view's window before finishing; with no focus
        // this step is skipped.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        finish();
    }

    /** In landscape a dialog window is as wide as the screen's short side. */
    public void adjustLandLayout(Window window) {
        if (window != null && UiUtil.isLandScape(this)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The smaller side is taken, so a 2340×1080 screen in landscape gives a
            // 1080-pixel-wide window, the width it has in portrait.
            lp.width = Math.min(metrics.widthPixels, metrics.heightPixels);
            window.setAttributes(lp);
        }
    }

    protected boolean shouldLockScreenOrientation() {
        return false;
    }

    protected boolean isTransparentStatusBar() {
        return true;
    }
}
