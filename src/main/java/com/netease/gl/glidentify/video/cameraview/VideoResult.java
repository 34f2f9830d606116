/*
 * Holds the path a recording was written to; MediaRecord builds one for both its success and
 * failure events.
 */
package com.netease.gl.glidentify.video.cameraview;

/**
 * A finished recording: the file it was written to.
 */
public class VideoResult {
    private final String path;

    public VideoResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
