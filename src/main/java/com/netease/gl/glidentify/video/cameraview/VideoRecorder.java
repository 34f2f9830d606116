/*
 * Runs one recording at a time: start opens a buffered file stream and posts the duration timer on
 * the main looper, write appends frames until the time limit, and stop cancels the timer, closes
 * the stream and rethrows a write failure. A non-null stream means a recording is running.
 */
package com.netease.gl.glidentify.video.cameraview;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the preview frames (raw NV21, one after another) to the recording's file.
 */
public class VideoRecorder {

    public interface VideoDurationFinishListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OutputStream out;
    private IOException failure;
    private long startTime;
    private long maxDurationMs;

    /** Frames past maxDurationMs are dropped; the listener is told once durationMs have passed. */
    public void start(String path, long maxDurationMs, long durationMs, final VideoDurationFinishListener listener) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        failure = null;
        startTime = SystemClock.uptimeMillis();
        this.maxDurationMs = maxDurationMs;
        // With durationMs 3000 and maxDurationMs 5000 the listener hears at 3 s while frames are
        // kept until 5 s; a stop before 3 s cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        }, durationMs);
    }

    public boolean isRecording() {
        return out != null;
    }

    public void write(byte[] frame) {
        // Uses >, so a frame at exactly maxDurationMs is still written; after one failed write
        // every later frame is skipped.
        if (out == null || failure != null || SystemClock.uptimeMillis() - startTime > maxDurationMs) {
            return;
        }
        try {
            out.write(frame);
        } catch (IOException e) {
            failure = e;
        }
    }

    /** Closes the file; throws the first write failure. */
    public void stop() throws IOException {
        handler.removeCallbacksAndMessages(null);
        OutputStream stream = out;
        // Cleared before close, so isRecording is false even when close throws; close's exception
        // then wins over a stored write failure.
        out = null;
        stream.close();
        if (failure != null) {
            throw failure;
        }
    }
}
