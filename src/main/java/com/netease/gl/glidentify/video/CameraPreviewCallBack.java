/*
 * Receives each preview frame's size after the frame processors and recorder have had it;
 * MediaRecord discards the returned value.
 */
package com.netease.gl.glidentify.video;

/**
 * Takes each preview frame: its texture (0, the plain preview has no GL texture), its transform
 * (null) and its size; returns the texture to show.
 */
public interface CameraPreviewCallBack {
    int processPreview(int texture, float[] matrix, int width, int height);
}
