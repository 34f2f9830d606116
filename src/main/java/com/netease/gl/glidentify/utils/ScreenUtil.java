/*
 * Keeps the display's short side, long side and density in static fields from init on, so they can
 * be read without a Context.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once by init; startIdentify refuses to start before.
 */
public class ScreenUtil {
    public static int screenMin;
    public static int screenMax;
    public static float density;
    private static volatile boolean initFinish = false;

    public static void init(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenMin = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
        // Set last: the volatile write makes the three fields above visible to any thread that
        // then reads isInitFinish as true.
        initFinish = true;
    }

    public static boolean isInitFinish() {
        return initFinish;
    }

    public static int dip2px(float dp) {
        // 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28 px; before init density is 0, so
        // every result is 0.
        return (int) (dp * density + 0.5f);
    }
}
