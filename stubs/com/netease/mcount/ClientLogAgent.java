/*
 * Stand-in for the client-log agent com.netease.mcount.ClientLogAgent, which no registry serves:
 * the called members only; each record is written to the log under the tag "ClientLogAgent"
 * instead of being uploaded.
 */
package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class ClientLogAgent {
    private static final String TAG = "ClientLogAgent";
    private static final ClientLogAgent INST = new ClientLogAgent();

    public static ClientLogAgent getInst() {
        return INST;
    }

    public boolean isDisabled() {
        return false;
    }

    public void saveClientLog(Context context, Map<String, Object> fields) {
        Log.i(TAG, "clientLog " + fields);
    }

    public void saveServerApi(Context context, String subChannel, String url, Object[] args, Map<String, Object> result) {
        Log.i(TAG, "serverApi " + subChannel + " " + url + " " + Arrays.toString(args) + " " + result);
    }
}
