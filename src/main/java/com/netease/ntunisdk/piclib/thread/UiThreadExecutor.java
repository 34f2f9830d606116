/*
 * Offers one shared Executor that posts each command to the main looper's queue. A command runs
 * later on the UI thread, even when execute is called from that thread.
 */
package com.netease.ntunisdk.piclib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the tasks' callbacks on the main thread.
 */
public class UiThreadExecutor implements Executor {

    private static final UiThreadExecutor uiThreadExecutor = new UiThreadExecutor();

    public static UiThreadExecutor getUiThreadExecutor() {
        return uiThreadExecutor;
    }

    @Override
    public void execute(Runnable command) {
        // Each call builds a new Handler, but all of them post to the same main looper.
        new Handler(Looper.getMainLooper()).post(command);
    }
}
