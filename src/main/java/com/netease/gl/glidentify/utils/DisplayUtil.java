package com.netease.gl.glidentify.utils;

import android.content.Context;

/**
 * Unit conversion for the screens.
 */
public class DisplayUtil {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
