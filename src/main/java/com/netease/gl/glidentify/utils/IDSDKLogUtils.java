/*
 * Writes each event of the check as one debug line under a shared tag, building the text from the
 * given fields.
 */
package com.netease.gl.glidentify.utils;

import com.netease.gl.glidentify.video.utils.DLog;

import java.util.Map;

/**
 * The identity check's event log: each event goes to the debug log (DLog).
 */
public class IDSDKLogUtils {
    /**
     * One tag for every event, so all of them can be filtered together.
     */
    private static final String TAG = "IDSDKLog";

    /** success "1"/"0", the server's code and message. */
    public static void logIdentifyAuthInit(String success, String code, String message) {
        DLog.d(TAG, "auth_init success=" + success + " code=" + code + " msg=" + message);
    }

    /** "1" confirm, "2" cancel, "3" close of the consent dialog. */
    public static void logClickGameBtn(String button) {
        DLog.d(TAG, "click_game_btn " + button);
    }

    public static void logPageView(long duration, String pageKey, Map<String, Object> extra) {
        // The map is printed through its toString, as {key=value}; a null map prints as null.
        DLog.d(TAG, "page_view " + pageKey + " " + duration + "ms " + extra);
    }

    /** success "1"/"0", the kind of failure, its message and code. */
    public static void logVideoRecordResult(String success, String type, String message, String code) {
        // Fields are joined as given, and a null field prints as null.
        DLog.d(TAG, "video_record success=" + success + " type=" + type + " msg=" + message + " code=" + code);
    }
}
