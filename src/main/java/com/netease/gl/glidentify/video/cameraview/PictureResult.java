package com.netease.gl.glidentify.video.cameraview;

/**
 * A picture taken by the camera; the face check records video and takes none.
 */
public class PictureResult {
}
