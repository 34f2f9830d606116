/*
 * Receives each preview frame from MediaRecord through process and keeps only the latest, on which
 * faceDetect runs the face library. During the light check, onNewColor and onNewColorEnd bracket
 * each colour, and faceDetect records an entry for every frame with a face. After setDone,
 * checkDone builds the JSON of face frames and posts the verdict to the main handler. Frame and
 * colour fields may be written and read on different threads, so they are volatile and the frames
 * array is guarded by its own lock. release drops the frame and the callback, after which
 * checkDone returns early.
 */
package com.netease.gl.glidentify.utils;

import android.app.Activity;
import android.os.Handler;

import com.netease.aoe.AIFaceSuite;
import com.netease.gl.glidentify.bean.FaceDetectActionParam;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.video.MediaRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the face library on the latest preview frame. During the light check (status 3) it keeps,
 * for each colour shown, the frames in which the face was found, with that colour and the time
 * since the recording started; once done these are the face frames that the server checks.
 */
public class FaceRecognizeHelper implements MediaRecord.FrameProcessor {

    public interface FaceResultCallback {
        void done(boolean success, String faceFrames);
    }

    private final AIFaceSuite faceSuite = new AIFaceSuite();
    private final Handler mainHandler;
    /**
     * Grows for the whole check and is never cleared here, so one helper serves one check.
     */
    private final JSONArray frames = new JSONArray();
    private FaceDetectActionParam faceParams;
    private FaceResultCallback callback;
    /**
     * Only the newest frame is kept; each faceDetect call uses whichever array was stored last.
     */
    private volatile byte[] frame;
    private int faceWidth;
    private int faceHeight;
    private boolean silenceAction;
    private volatile boolean done;
    private long recordStartTime;
    /**
     * Starts at -1 so that the first onNewColor makes it 0. It then counts the colours shown, so
     * three colours end at 2.
     */
    private volatile int colorIndex = -1;
    /**
     * Frames are recorded only while a colour is held, not during the fade to the next colour.
     */
    private boolean colorShown;

    /** The result is posted to mainHandler; checkDone itself runs on the caller's (async) thread. */
    public FaceRecognizeHelper(Activity activity, Handler mainHandler, Handler asyncHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void process(byte[] nv21, int width, int height) {
        // Stores a reference to the array, not a copy.
        frame = nv21;
    }

    public void setFaceParams(FaceDetectActionParam params) {
        faceParams = params;
    }

    public void setFaceResultCallback(FaceResultCallback resultCallback) {
        callback = resultCallback;
    }

    /** The size of the face image, as it stands upright on the screen. */
    public void setFaceInfo(int height, int width) {
        // Height comes first in the parameters; the two values become the width and height in
        // checkDone's JSON.
        faceHeight = height;
        faceWidth = width;
    }

    /** 0 when the face is in faceRect, else a hint code of the face library. */
    public int faceDetect(int texture, int width, int height, int rotate, boolean mirror, float[] faceRect,
                          boolean isFront, int status, RgbItem rgb) {
        // The library gets the latest stored frame with the caller's size and fills faceRect with
        // the face's position.
        int code = faceSuite.detect(frame, width, height, faceRect);
        // A frame is recorded only when the face was found, the status is the light-check stage
        // and a colour is being held.
        if (code == 0 && status == 3 && colorShown) {
            try {
                JSONObject item = new JSONObject();
                item.put("index", colorIndex);
                item.put("r", rgb.r);
                item.put("g", rgb.g);
                item.put("b", rgb.b);
                // t is the time in ms since setRecordStartTime, so a frame 1.5 s into the
                // recording gives 1500.
                item.put("t", System.currentTimeMillis() - recordStartTime);
                // Guarded because checkDone reads and serializes the same array, possibly on
                // another thread.
                synchronized (frames) {
                    frames.put(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /** 0 when no action is asked (or while silent), else the server's face action. */
    public int getCurrentFaceAction() {
        // Silence overrides the server's action: action 1 with setSilenceAction(true) gives 0.
        return silenceAction || faceParams == null ? 0 : faceParams.action;
    }

    /** The seconds allowed to aim; 30 unless the server set it. */
    public int getFaceActionMaxTime() {
        // For example, a maxTime of 0 or less from the server gives 30, and a maxTime of 20 gives
        // 20.
        return faceParams != null && faceParams.maxTime > 0 ? faceParams.maxTime : 30;
    }

    public void setSilenceAction(boolean silence) {
        silenceAction = silence;
    }

    public void setRecordStartTime(long time) {
        recordStartTime = time;
    }

    /** The next colour is held from now on. */
    public void onNewColor() {
        // Called once per colour, before it is held. Each frame entry records this count as its
        // index.
        colorIndex++;
        colorShown = true;
    }

    public void onNewColorEnd() {
        colorShown = false;
    }

    public void setDone() {
        done = true;
    }

    /** Once done, hands the face frames to the callback on the main thread; success needs a face in each colour. */
    public void checkDone() {
        // Does nothing before setDone or after release, so callers may call it repeatedly while
        // the check runs.
        if (!done || callback == null) {
            return;
        }
        final String faceFrames;
        boolean success;
        synchronized (frames) {
            JSONObject result = new JSONObject();
            try {
                result.put("width", faceWidth);
                result.put("height", faceHeight);
                // The array itself is added, so toString below serializes its current entries
                // while the lock is still held.
                result.put("frames", frames);
            } catch (Exception e) {
                e.printStackTrace();
            }
            faceFrames = result.toString();
            // No colour shown means failure. Otherwise every index from 0 to colorIndex needs at
            // least one frame: colorIndex 2 with entries only for 0 and 2 fails at index 1.
            success = colorIndex >= 0;
            for (int i = 0; i <= colorIndex && success; i++) {
                boolean found = false;
                for (int j = 0; j < frames.length(); j++) {
                    found |= frames.optJSONObject(j).optInt("index") == i;
                }
                success = found;
            }
        }
        // Copied into a final local so that the anonymous Runnable can read it on the main thread.
        final boolean faceFound = success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.done(faceFound, faceFrames);
            }
        });
    }

    public void release() {
        frame = null;
        callback = null;
    }
}
