/*
 * Keeps one shared HandlerThread and replaces it once it has quit.
 */
package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * The one worker thread that the plug-ins hand background work to; started on first use, and
 * again if it has ended.
 */
public class HandlerThreadUtil {
    private static HandlerThread sWorker;

    /**
     * Synchronized so two first callers cannot start two threads.
     */
    public static synchronized HandlerThread getWorkerThread() {
        if (null == sWorker || !sWorker.isAlive()) {
            sWorker = new HandlerThread("UniSDK worker");
            sWorker.start();
        }
        return sWorker;
    }
}
