/*
 * Clips its children to the largest circle centred in its bounds while circle mode is on, and
 * draws them unclipped otherwise.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the camera preview; as a circle it shows only the circle inscribed in its bounds.
 */
public class CoverageClearView extends FrameLayout {
    private final Path path = new Path();
    private boolean circle;

    public CoverageClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!circle) {
            super.dispatchDraw(canvas);
            return;
        }
        path.reset();
        // A 300 x 400 view clips to centre (150, 200) with radius 150; the one path is reset and
        // reused on every draw.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from reaching whatever is drawn after the children.
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
