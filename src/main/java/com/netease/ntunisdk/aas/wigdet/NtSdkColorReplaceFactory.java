/*
 * A factory is built for each style with that style's highlight colour, read from resources.
 * NtSdkTagParser then asks it for the colour of every tagged part.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.graphics.Color;

import com.netease.ntunisdk.aas.R;

/**
 * The colours of a dialog style for the colour of a tagged part: a colour given as "#RRGGBB" (or
 * a colour name) stays, any other value becomes the style's highlight colour.
 */
public class NtSdkColorReplaceFactory {
    private final int highlight;

    private NtSdkColorReplaceFactory(int highlight) {
        this.highlight = highlight;
    }

    /** The colours of the H22 dialog style. */
    public static NtSdkColorReplaceFactory replace2H22(Context context) {
        return new NtSdkColorReplaceFactory(context.getResources().getColor(R.color.aas_dialog_highlight));
    }

    public int replace(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return highlight;
        }
    }
}
