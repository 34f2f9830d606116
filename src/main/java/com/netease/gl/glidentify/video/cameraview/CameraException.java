/*
 * Carries an integer reason and an optional cause; CameraView sends reasons 1 and 2, and
 * MediaRecord sends 3 with a null cause.
 */
package com.netease.gl.glidentify.video.cameraview;

/**
 * A camera or recording failure; its reason is a VideoError code.
 */
public class CameraException extends Exception {
    private final int reason;

    public CameraException(int reason, Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
