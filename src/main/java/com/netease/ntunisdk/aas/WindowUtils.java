/*
 * Static helpers for the aas dialogs: one tells whether an activity can still host a window, the
 * other puts a window's decor view into sticky immersive full screen.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Window helpers of the aas dialogs.
 */
public class WindowUtils {

    public static boolean isActivityFinishing(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // isFinishing alone.
        return activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /** Hides the system bars until the user swipes them in. */
    public static void setImmersive(Window window) {
        // The LAYOUT_ flags lay the content out as if the bars were gone, so it does not jump when
        // a swipe brings them back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
