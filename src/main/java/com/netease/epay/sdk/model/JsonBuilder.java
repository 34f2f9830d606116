/*
 * Starts every request body with the sessionId of the top flow's data bus, when there is one. bus
 * and addBizType add or replace fields. build returns the same live object.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The body of an epay request with the fields every request carries (the session of the running
 * flow).
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder() {
        CustomerDataBus bus = ControllerRouter.getTopBus();
        if (bus != null) {
            LogicUtil.jsonPut(json, "sessionId", bus.sessionId);
        }
    }

    /** The session of that bus instead of the running flow's. */
    public JsonBuilder bus(CustomerDataBus bus) {
        LogicUtil.jsonPut(json, "sessionId", bus != null ? bus.sessionId : null);
        return this;
    }

    public JsonBuilder addBizType() {
        // Uses the current CoreData.biz in its plain, non-bindCard form, such as "deposit".
        LogicUtil.jsonPut(json, "bizType", CoreData.biz.getEpayNetReqVal(false));
        return this;
    }

    public JSONObject build() {
        // Not a copy: later builder calls still change the returned object.
        return json;
    }
}
