/*
 * Holds the state that one flow shares with its screens: the route json (never null), the caller's
 * callback, the session bus and the router key. The constructor runs before ControllerRouter adds
 * the new controller to its list. So getTopBus, called inside the constructor, still returns the
 * bus of the flow that was on top when this one was routed, and a nested flow reuses that bus.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

/**
 * One flow of the SDK. ControllerRouter creates it with the route json and the caller's callback
 * (a public (JSONObject, ControllerCallback) constructor), then calls start, which opens the
 * flow's first screen. Screens report to it with deal; it ends the flow with exitByCallBack. A
 * route json may name the session ("sessionId") and the server's public key ("pk").
 */
public abstract class BaseController {
    /** The session data: from the route json when it names a sessionId, else the caller's. */
    public CustomerDataBus bus;
    protected final JSONObject json;
    protected final ControllerCallback callback;
    /**
     * The name the controller was routed under. ControllerRouter.route sets it after construction,
     * so it is still null inside any constructor.
     */
    String ctrlKey;

    public BaseController(JSONObject json, ControllerCallback callback) {
        // A null route json becomes an empty one, so subclasses can call opt methods on json
        // without null checks.
        this.json = json != null ? json : new JSONObject();
        this.callback = callback;
        if (this.json.has("pk")) {
            // pk is written to a static, so it applies to every flow from here on, not only to
            // this one.
            BaseData.pk = this.json.optString("pk");
        }
        CustomerDataBus top = ControllerRouter.getTopBus();
        // For example, a setPwd routed while pay runs and without sessionId shares pay's bus. With
        // a sessionId, or when nothing runs, it gets a new bus built from its own json.
        bus = this.json.has("sessionId") || top == null ? new CustomerDataBus(this.json) : top;
    }

    /** Opens the flow's first screen. */
    public abstract void start(Context context);

    /** Takes what a screen of this flow reports. */
    public abstract void deal(BaseEvent event);

    /** Ends this flow: it leaves the router, then the caller's callback gets the result. */
    public void exitByCallBack(ControllerResult result) {
        // Removal comes first, so a callback that routes a new flow no longer finds this one
        // through getTopBus or getController.
        ControllerRouter.remove(this);
        if (callback != null) {
            callback.dealResult(result);
        }
    }
}
