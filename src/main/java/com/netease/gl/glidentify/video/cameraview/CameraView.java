/*
 * Acts as its own SurfaceTexture listener, so the preview starts whichever comes first: open
 * configures the camera and starts the preview if the surface already exists, otherwise
 * onSurfaceTextureAvailable starts it. Losing the surface only stops the preview; the camera stays
 * held until close, and a new surface restarts it. Failures after open goes back go to the
 * errorListener that open stored.
 */
package com.netease.gl.glidentify.video.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the preview of an android.hardware.Camera and hands its frames to a callback. The preview
 * starts once the view's surface is there; the frames flow from open on.
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    private Camera camera;
    /**
     * Set only once a camera is fully configured; close resets it.
     */
    private int cameraId = -1;
    private int previewWidth;
    private int previewHeight;
    private CameraListener errorListener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** -1 while no camera is open. */
    public int getCameraId() {
        return cameraId;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the front (or back) camera, else the first one, at its smallest preview size at least
     * 320 wide. Failures reach errorListener with reason 1 (open) or 2 (preview).
     */
    public void open(boolean front, Camera.PreviewCallback callback, CameraListener errorListener) {
        this.errorListener = errorListener;
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Walks down so the last match is the lowest index: with cameras back, front, front and
        // front true, id is 1; with no match id stays 0.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        try {
            // An unavailable or busy camera throws here; the error carries reason 1 and the camera
            // stays null.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            errorListener.onCameraError(new CameraException(1, e));
            return;
        }
        try {
            // The loop ends on camera 0, so info is read again for the chosen id.
            Camera.getCameraInfo(id, info);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size supported : parameters.getSupportedPreviewSizes()) {
                    // Keeps narrowing below the default: default width 1280 and supported widths
                    // 1920, 640, 320, 176 end at 320; with no width from 320 up to below the
                    // default, the default stays.
                    if (supported.width >= 320 && supported.width < size.width) {
                        size = supported;
                    }
                }
            }
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation(info));
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(callback);
            cameraId = id;
            // No surface yet: onSurfaceTextureAvailable starts the preview later.
            if (getSurfaceTexture() != null) {
                startPreview(getSurfaceTexture());
            }
        } catch (RuntimeException | IOException e) {
            // Releases the half-configured camera so isOpen is false by the time the listener
            // hears reason 2.
            close();
            errorListener.onCameraError(new CameraException(2, e));
        }
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: orientation 270 at rotation 90 gives (360 - 360 % 360) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 at rotation 0 gives 90; adding 360 keeps the result from
        // going negative, as in 90 - 270 + 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview(SurfaceTexture surface) throws IOException {
        camera.setPreviewTexture(surface);
        camera.startPreview();
    }

    public void close() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives during release; a released Camera
            // cannot be used again, hence null, and a second close does nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraId = -1;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only a camera opened before the surface existed waits for this.
        if (camera != null) {
            try {
                startPreview(surface);
            } catch (RuntimeException | IOException e) {
                close();
                errorListener.onCameraError(new CameraException(2, e));
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {
            // Stops frames but keeps the camera and its callback; a new surface restarts the
            // preview through onSurfaceTextureAvailable.
            camera.stopPreview();
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
