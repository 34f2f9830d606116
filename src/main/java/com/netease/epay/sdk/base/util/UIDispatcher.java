/*
 * Posts runnables to one main-thread Handler with the owner as token, so that cancelAll can remove
 * every pending runnable of that owner.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread under an owner, so that all of an owner's pending work can be
 * cancelled.
 */
public class UIDispatcher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Object owner, Runnable runnable) {
        // postAtTime with the current uptime runs the runnable as soon as the queue reaches it;
        // the owner token is what cancelAll matches.
        MAIN.postAtTime(runnable, owner, android.os.SystemClock.uptimeMillis());
    }

    public static void runOnUiThread(Object owner, Runnable runnable, long delayMillis) {
        MAIN.postAtTime(runnable, owner, android.os.SystemClock.uptimeMillis() + delayMillis);
    }

    public static void cancelAll(Object owner) {
        // A null owner removes every pending callback and message of the shared handler.
        MAIN.removeCallbacksAndMessages(owner);
    }
}
