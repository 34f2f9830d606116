/*
 * A registry that maps message types to handler classes. dispatch looks up the class, creates a
 * fresh handler through its no-argument constructor and calls handle. No handler instance survives
 * between messages.
 */
package com.netease.epay.sdk.base.hybrid;

import android.app.Activity;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages a page sends to the SDK through the web view bridge: each type has a handler class,
 * made anew for each message.
 */
public class Hybrid {
    private static final Map<String, Class<? extends Handler>> HANDLERS = new HashMap<>();

    /**
     * Registering a type again replaces its earlier handler class.
     */
    public static void addHandlerType(String type, Class<? extends Handler> handler) {
        HANDLERS.put(type, handler);
    }

    /** Hands a page's message to the handler of its type; false when there is none. */
    public static boolean dispatch(Activity activity, String type, JSONObject data) {
        Class<? extends Handler> handler = HANDLERS.get(type);
        if (handler == null) {
            return false;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, either there
            // or inside handle, is reported under EP0051 and gives false.
            handler.newInstance().handle(activity, data);
            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0051");
            return false;
        }
    }

    public interface Handler {
        void handle(Activity activity, JSONObject data);
    }
}
