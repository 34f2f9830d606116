/*
 * Maps the numeric reason of a CameraException to a fixed error and its text; parse searches
 * values() in order and falls back to UNKNOWN.
 */
package com.netease.gl.glidentify.video;

/**
 * The reasons of a CameraException, with the code and message that are logged.
 */
public enum VideoError {
    UNKNOWN(0, "unknown camera error"),
    OPEN_CAMERA_FAILED(1, "failed to open the camera"),
    START_PREVIEW_FAILED(2, "failed to start the preview"),
    VIDEO_REASON_NOT_EXIST(3, "the video file does not exist");

    private final int code;
    private final String msg;

    VideoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static VideoError parse(int reason) {
        for (VideoError error : values()) {
            if (error.code == reason) {
                return error;
            }
        }
        // A code with no match, such as 9, gives UNKNOWN, the same as parse(0).
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
