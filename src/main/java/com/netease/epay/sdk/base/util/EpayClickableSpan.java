/*
 * Gives clickable text one fixed colour and an underline choice; subclasses supply onClick.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span in one colour, with or without underline.
 */
public abstract class EpayClickableSpan extends ClickableSpan {
    private final boolean underline;
    private final int color;

    public EpayClickableSpan(boolean underline, int color) {
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so the theme's link colour and underline never apply; color is a
        // colour value, not a resource id.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
