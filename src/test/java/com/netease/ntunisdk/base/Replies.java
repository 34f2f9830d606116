/*
 * Each ask expects exactly one reply, and replies are read in arrival order. A stray extra reply
 * would therefore be returned to the next ask. A LinkedBlockingQueue lets plugins reply from any
 * thread while the test thread polls.
 */
package com.netease.ntunisdk.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's side in the tests: keeps the replies of the SDKs; next waits for one while it runs
 * the main looper.
 */
public class Replies implements SdkMgr.OnExtendFuncListener {
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Override
    public void onExtendFuncCall(String json) {
        replies.add(json);
    }

    public JSONObject next() throws Exception {
        // Up to 250 polls of 20 ms (about 5 s) before failing; the looper is idled first in each
        // round so a reply posted to the main thread gets delivered.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            String json = replies.poll(20, TimeUnit.MILLISECONDS);
            if (json != null) {
                return new JSONObject(json);
            }
        }
        throw new AssertionError("no reply");
    }

    /** Sends a request through the framework and waits for its reply. */
    public JSONObject ask(String json) throws Exception {
        SdkMgr.getInst().ntExtendFunc(json);
        return next();
    }

    public boolean isEmpty() {
        // Pending main tasks run before the check, so a reply posted to the main thread is counted
        // as present.
        ShadowLooper.idleMainLooper();
        return replies.isEmpty();
    }
}
