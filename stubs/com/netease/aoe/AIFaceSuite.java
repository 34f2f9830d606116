/*
 * Stand-in for the native face library com.netease.aoe.AIFaceSuite, which no registry serves: a
 * plain detector on the luma plane of an NV21 preview frame. A face counts as found when the face
 * area (left, top, right, bottom, from 0 to 1) is lit: its mean luma is at least 40.
 */
package com.netease.aoe;

public class AIFaceSuite {
    public static final int FACE_OK = 0;
    public static final int NO_FACE = 1;

    public String getVersion() {
        return "stand-in 1.0";
    }

    /** FACE_OK or NO_FACE for the width x height frame. */
    public int detect(byte[] nv21, int width, int height, float[] faceRect) {
        if (nv21 == null || nv21.length < width * height || width <= 0 || height <= 0) {
            return NO_FACE;
        }
        int left = (int) (faceRect[0] * width);
        int top = (int) (faceRect[1] * height);
        int right = Math.max(left + 1, (int) (faceRect[2] * width));
        int bottom = Math.max(top + 1, (int) (faceRect[3] * height));
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                sum += nv21[y * width + x] & 0xff;
            }
        }
        return sum / ((long) (right - left) * (bottom - top)) >= 40 ? FACE_OK : NO_FACE;
    }
}
