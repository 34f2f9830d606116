/*
 * Lets a subclass override only the events it needs, as MediaRecord's error dispatcher does with
 * onCameraError alone.
 */
package com.netease.gl.glidentify.video.cameraview;

/**
 * The events of the camera and its recorder; each does nothing unless overridden.
 */
public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }

    public void onVideoFailure(VideoResult result, Throwable throwable) {
    }

    public void onCameraError(CameraException exception) {
    }
}
