/*
 * Lazily creates and starts one shared HandlerThread, whose looper callers use for background
 * Handlers.
 */
package com.netease.gl.glidentify.thread;

import android.os.HandlerThread;

/**
 * The identity check's one background thread with a looper.
 */
public class IDSdkThread extends HandlerThread {
    private static IDSdkThread instance;

    private IDSdkThread() {
        super("IDSdkThread");
    }

    /**
     * synchronized, so two first callers cannot create and start two threads. The thread is
     * started before it is returned, so its looper can be used at once.
     */
    public static synchronized IDSdkThread getInstance() {
        if (instance == null) {
            instance = new IDSdkThread();
            instance.start();
        }
        return instance;
    }
}
