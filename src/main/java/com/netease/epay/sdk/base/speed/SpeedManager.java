/*
 * One shared instance forwards page timings to DATrackUtil.log: web view creation as end minus
 * start, and first draw as the page name with its milliseconds.
 */
package com.netease.epay.sdk.base.speed;

import com.netease.epay.sdk.datac.DATrackUtil;

/**
 * Page speed figures; logged like the tracking events.
 */
public class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public void markWebViewCreate(long start, long end) {
        DATrackUtil.log("webViewCreate", end - start);
    }

    /**
     * Package-private, so only code in this package, such as SpeedFrameLayout, reports first
     * draws.
     */
    void markFirstDraw(String page, long millis) {
        DATrackUtil.log("firstDraw", page, millis);
    }
}
