/*
 * Carries a flow's outcome to the caller: code and message, the reporting screen, any payload
 * object and extra values. isSuccess is fixed at construction from the code, so changing code
 * afterwards does not update it. otherParams starts as an empty object, so flows can merge into it
 * without a null check.
 */
package com.netease.epay.sdk.controller;

import android.app.Activity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

/**
 * The end of a flow as its controller hands it to the ControllerCallback: "000000" is success.
 */
public class ControllerResult {
    public boolean isSuccess;
    public String code;
    public String msg;
    public Activity activity;
    public Object obj;
    /** Values a flow hands back besides code and message (e.g. "psw", "mobilePhone"). */
    public JSONObject otherParams = new JSONObject();

    public ControllerResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
        // Calling equals on the literal keeps a null code from throwing; a null code gives false.
        this.isSuccess = "000000".equals(code);
    }

    public ControllerResult(BaseEvent event) {
        // The event's code and msg go through the same success test as the two-argument form.
        this(event.code, event.msg);
        this.activity = event.activity;
        this.obj = event.obj;
    }

    @Override
    public String toString() {
        return "ControllerResult{" + code + ", " + msg + ", " + otherParams + "}";
    }
}
