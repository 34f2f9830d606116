/*
 * Wraps a page's content view in a frame that notes when it was built and, on its first draw,
 * hands the elapsed uptime to SpeedManager under the page name.
 */
package com.netease.epay.sdk.base.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a page's view and tells SpeedManager how long the page took to be drawn first.
 */
public class SpeedFrameLayout extends FrameLayout {
    private final String page;
    /**
     * Set when the wrapper is constructed, so the measured time runs from wrapping to the first
     * draw.
     */
    private final long created = SystemClock.uptimeMillis();
    private boolean drawn;

    private SpeedFrameLayout(Context context, String page) {
        super(context);
        this.page = page;
    }

    public static View wrapper(String page, View content) {
        SpeedFrameLayout layout = new SpeedFrameLayout(content.getContext(), page);
        layout.addView(content);
        return layout;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // drawn makes the report happen once; every later redraw skips it.
        if (!drawn) {
            drawn = true;
            SpeedManager.getInstance().markFirstDraw(page, SystemClock.uptimeMillis() - created);
        }
    }
}
