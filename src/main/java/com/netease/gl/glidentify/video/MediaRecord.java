/*
 * Ties one CameraView to listeners, frame processors and a VideoRecorder. startVideoPreview and
 * resume open the camera with this object as the frame callback and errorDispatcher as the error
 * sink, which hands each failure to every listener. startRecord opens the file, onPreviewFrame
 * appends frames while it is open, and stopRecord closes it and reports the outcome. After
 * destroyVideoPreview drops the view, resume does nothing until startVideoPreview gives a new one.
 */
package com.netease.gl.glidentify.video;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.netease.gl.glidentify.video.cameraview.CameraException;
import com.netease.gl.glidentify.video.cameraview.CameraListener;
import com.netease.gl.glidentify.video.cameraview.CameraView;
import com.netease.gl.glidentify.video.cameraview.VideoRecorder;
import com.netease.gl.glidentify.video.cameraview.VideoResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera preview and its recording. Each preview frame goes, on the main thread (the frame
 * thread that postOnGLThread posts to), to the frame processors, to the recording while one runs,
 * then to the preview callback.
 */
public class MediaRecord implements Camera.PreviewCallback {

    /** Takes the raw NV21 preview frames. */
    public interface FrameProcessor {
        void process(byte[] nv21, int width, int height);
    }

    public static class MediaRecordPara {
        private Context context;

        public void setContext(Context context) {
            this.context = context;
        }
    }

    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener added during an event does not break the loop that delivers it;
     * each event reaches the listeners in the order they were added.
     */
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write for the same reason; addFrameProcessor keeps each processor in it at most
     * once.
     */
    private final List<FrameProcessor> processors = new CopyOnWriteArrayList<>();
    private final VideoRecorder recorder = new VideoRecorder();
    private CameraView cameraView;
    private CameraPreviewCallBack previewCallBack;
    /**
     * Kept so that resume reopens the camera facing the same way.
     */
    private boolean front;
    private String videoPath;

    /** The plain preview needs nothing of para. */
    public MediaRecord(MediaRecordPara para) {
    }

    /** Opens the camera into view; onStarted (may be null) runs once it is open. */
    public void startVideoPreview(CameraView view, boolean front, Runnable onStarted) {
        cameraView = view;
        this.front = front;
        resume();
        // Runs only when the camera opened within this call; if open failed, the listeners got
        // onCameraError instead and onStarted never runs.
        if (onStarted != null && view.isOpen()) {
            onStarted.run();
        }
    }

    /** Opens the camera again after stopVideoPreview. */
    public void resume() {
        // With no view (after destroyVideoPreview) or an already open camera this is a no-op, so
        // repeated calls never open a second camera.
        if (cameraView != null && !cameraView.isOpen()) {
            cameraView.open(front, this, errorDispatcher);
        }
    }

    public void stopVideoPreview() {
        if (cameraView != null) {
            cameraView.close();
        }
    }

    public void destroyVideoPreview() {
        stopVideoPreview();
        cameraView = null;
    }

    public void unInit() {
        // Leaves the camera open; frames still arrive but reach no processor or callback.
        listeners.clear();
        processors.clear();
        previewCallBack = null;
    }

    public void postOnGLThread(Runnable runnable) {
        // Posting to the main looper runs the task later, even when this is called from the main
        // thread.
        frameHandler.post(runnable);
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack callBack) {
        previewCallBack = callBack;
    }

    public void addCameraViewListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void addFrameProcessor(FrameProcessor processor) {
        if (!processors.contains(processor)) {
            processors.add(processor);
        }
    }

    /** Records into path; see VideoRecorder.start. */
    public void startRecord(String path, long maxDurationMs, long durationMs, VideoRecorder.VideoDurationFinishListener listener) throws IOException {
        videoPath = path;
        recorder.start(path, maxDurationMs, durationMs, listener);
    }

    /** Ends the recording: onVideoTaken, or onVideoFailure / onCameraError (file gone). */
    public void stopRecord() {
        if (!recorder.isRecording()) {
            return;
        }
        VideoResult result = new VideoResult(videoPath);
        try {
            // Throws either the close failure or the first write failure; listeners then get
            // onVideoFailure and no onVideoTaken.
            recorder.stop();
        } catch (IOException e) {
            for (CameraListener listener : listeners) {
                listener.onVideoFailure(result, e);
            }
            return;
        }
        // A file missing after a clean close is reported as a camera error with code 3 and no
        // cause, not as onVideoFailure.
        if (!new File(videoPath).exists()) {
            errorDispatcher.onCameraError(new CameraException(VideoError.VIDEO_REASON_NOT_EXIST.getCode(), null));
            return;
        }
        for (CameraListener listener : listeners) {
            listener.onVideoTaken(result);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = cameraView.getPreviewWidth();
        int height = cameraView.getPreviewHeight();
        // Order: processors, then the file, then the callback; write drops the frame when no
        // recording runs or its time limit has passed.
        for (FrameProcessor processor : processors) {
            processor.process(data, width, height);
        }
        recorder.write(data);
        if (previewCallBack != null) {
            // Texture 0 and a null matrix as the interface describes; the returned texture is
            // ignored.
            previewCallBack.processPreview(0, null, width, height);
        }
    }

    /**
     * Passed to CameraView.open, so every open or preview failure reaches all listeners; it
     * overrides onCameraError only.
     */
    private final CameraListener errorDispatcher = new CameraListener() {
        @Override
        public void onCameraError(CameraException exception) {
            for (CameraListener listener : listeners) {
                listener.onCameraError(exception);
            }
        }
    };
}
