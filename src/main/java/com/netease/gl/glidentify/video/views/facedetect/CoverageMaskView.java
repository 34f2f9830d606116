/*
 * Draws one filled circle, the same one CoverageClearView clips to, in the paint's colour; it
 * starts transparent, so nothing shows before setColor.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tints the face circle with the colour of the light check.
 */
public class CoverageMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The colour at 40 % opacity, so that the face stays visible under it. */
    public void setColorWithTransparency(int color) {
        // The given colour's own alpha is dropped; 102 of 255 is 0.4.
        setColor(Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 300 x 400 view fills the circle of radius 150 centred at (150, 200).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
