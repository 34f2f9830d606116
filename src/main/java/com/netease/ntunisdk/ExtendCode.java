/*
 * Pairs each reply code with its message; formatResult writes both into a JSON reply.
 */
package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result codes of the plug-ins' replies, written as respCode and respMsg.
 */
public enum ExtendCode {
    SUCCESS(0, "success"),
    NO_EXIST_METHOD(1, "methodId not exist"),
    PARAM_ERROR(2, "param error"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int code;
    private final String msg;

    ExtendCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static void formatResult(JSONObject obj, ExtendCode code) {
        try {
            // put replaces existing keys, so a second call leaves only the last code.
            obj.put("respCode", code.code);
            obj.put("respMsg", code.msg);
        } catch (JSONException e) {
            // only a non-finite number fails to go in, and these are none
        }
    }
}
