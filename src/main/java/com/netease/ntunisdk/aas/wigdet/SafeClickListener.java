/*
 * Subclasses put their work in onSafeClick. The final onClick passes a click on only when at least
 * 500 ms of elapsedRealtime have gone by since the last click it passed. The time is kept per
 * listener instance, so views that share one listener share that window.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming less than half a second after the last one.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starting at -500 lets the first click through even when elapsedRealtime is still small: at
     * now = 100, 100 - (-500) = 600, which is at least 500.
     */
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not move lastClick, so rapid tapping still gets one click through
        // every 500 ms.
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onSafeClick(view);
        }
    }

    public abstract void onSafeClick(View view);
}
