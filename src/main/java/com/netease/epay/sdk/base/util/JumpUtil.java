/*
 * Starts screens: go2Activity launches an activity class with optional extras, and gotoServePact
 * opens an agreement url in WebViewActivity.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

public class JumpUtil {

    public static void go2Activity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        // Null extras are skipped, so the target gets an intent with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /** Opens an agreement page under its title. */
    public static void gotoServePact(Context context, String title, String url) {
        WebViewActivity.launch(context, url, null, true, title, true, null);
    }
}
