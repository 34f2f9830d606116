/*
 * One shared instance turns each dialog event into a field map with the keys event, page and view.
 * It hands the map to ClientLogAgent; page_switch events always carry a null view.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;

import com.netease.mcount.ClientLogAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs what the user does in the aas dialogs through the client-log agent.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void logPageSwitch(Context context, String page) {
        log(context, "page_switch", page, null);
    }

    public void logViewClickedEvent(Context context, String page, String view) {
        log(context, "view_clicked", page, view);
    }

    private void log(Context context, String event, String page, String view) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("event", event);
        fields.put("page", page);
        // view may be null; the HashMap stores that key with a null value.
        fields.put("view", view);
        ClientLogAgent.getInst().saveClientLog(context, fields);
    }
}
