/*
 * Draws a stroked arc, 6 dp wide in a colour resource, whose sweep follows the last setPercent
 * value.
 */
package com.netease.gl.glidentify.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gl.glidentify.R;

/**
 * The progress of the light check, an arc around the face circle.
 */
public class ImageProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 6 dp scaled by density: at density 3 the stroke is 18 px.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.gl_identify_textColorEmphasize));
    }

    /** From 0 to 1. */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on each side so the line is not cut at the view's edges: an 18
        // px stroke gives a 9 px inset.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise: 0.25 draws a quarter, 1 the
        // full ring.
        canvas.drawArc(bounds, -90, 360 * percent, false, paint);
    }
}
