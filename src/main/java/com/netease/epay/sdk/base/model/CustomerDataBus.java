/*
 * Takes the session id from the route json that starts a flow; when the key is missing, the id is
 * null.
 */
package com.netease.epay.sdk.base.model;

import org.json.JSONObject;

/**
 * The session a flow runs in, taken from the route json of the flow that starts it.
 */
public class CustomerDataBus {
    public String sessionId;

    public CustomerDataBus(JSONObject json) {
        sessionId = json.optString("sessionId", null);
    }
}
