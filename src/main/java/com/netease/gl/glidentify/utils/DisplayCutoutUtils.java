/*
 * Reads the top inset of the display cutout from a view's window insets, so screens can be laid
 * out below a notch.
 */
package com.netease.gl.glidentify.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The height of the display cutout (notch) at the top.
 */
public class DisplayCutoutUtils {

    /** 0 without a cutout or before Android 9, which has no API for it. */
    public static int getDisplayCutoutHeightWithOfficial(Activity activity, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // getRootWindowInsets is null while the view is not attached, and the method then gives 0,
        // so callers should ask after attach.
        WindowInsets insets = view.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Only the safe inset at the top counts; cutouts at the sides or bottom are ignored.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
