/*
 * Holds a lazily created singleton Handler bound to its own background HandlerThread, so files can
 * be deleted off the main thread. A caller sends a message with what 1 and a list of paths; all
 * other messages are ignored.
 */
package com.netease.ntunisdk.piclib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class HandlerUtils {

    /**
     * A handler on a thread of its own that deletes files: message what 1 with the paths
     * (List of String) as obj.
     */
    public static class PicHandler extends Handler {

        private static PicHandler picHandler;

        private PicHandler(Looper looper) {
            super(looper);
        }

        public static synchronized PicHandler getInstance() {
            if (picHandler == null) {
                HandlerThread thread = new HandlerThread("PicHandler");
                // The thread is started before getLooper, which waits for a started thread's
                // looper to be ready.
                thread.start();
                picHandler = new PicHandler(thread.getLooper());
            }
            return picHandler;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The instanceof check rejects a missing or wrong obj, but the element type is not
            // checked, so the list must hold strings.
            if (msg.what == 1 && msg.obj instanceof List) {
                new ThreadUtils.FileRelative().deleteFiles((List<String>) msg.obj);
            }
        }
    }
}
