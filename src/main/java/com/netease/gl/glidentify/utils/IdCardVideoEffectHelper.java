/*
 * Returns the camera input texture unchanged and holds nothing that needs releasing.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;

import com.netease.gl.glidentify.video.MediaRecord;

/**
 * The preview's effect stage. The plain preview has no GL effects, so a frame passes unchanged.
 */
public class IdCardVideoEffectHelper {

    public IdCardVideoEffectHelper(Context context, MediaRecord mediaRecord) {
    }

    public int transferCameraInputTexture(int texture, int width, int height, int rotation, boolean front) {
        // Returns the same texture id, so callers may use the result wherever they used the input.
        return texture;
    }

    public void release() {
    }
}
