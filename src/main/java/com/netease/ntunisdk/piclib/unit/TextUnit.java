/*
 * Holds the bitmap of a text layer. The field is transient, so serialising the unit leaves the
 * pixels out, and recycle frees the bitmap.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A text put on an image by the editor (the editor itself is not part of this library): the
 * text drawn as a bitmap, freed by recycle.
 */
public class TextUnit implements Serializable {

    public transient Bitmap textBitmap;

    public void recycle() {
        if (textBitmap != null) {
            textBitmap.recycle();
            // Clearing the field makes any later recycle call do nothing.
            textBitmap = null;
        }
    }
}
