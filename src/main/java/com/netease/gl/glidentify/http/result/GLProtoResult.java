/*
 * Reads the status part of a server answer; GLResult wraps it together with the parsed value.
 */
package com.netease.gl.glidentify.http.result;

import org.json.JSONObject;

/**
 * The status of a server answer {code, message, result}: code 200 is success; no answer gives -1.
 */
public class GLProtoResult {
    public static final int CODE_SUCCESS = 200;

    private final int code;
    private final String message;

    public GLProtoResult(JSONObject response) {
        // A null response and an answer without a numeric code both give -1, so isSuccess is false
        // for them.
        code = response == null ? -1 : response.optInt("code", -1);
        message = response == null ? "" : response.optString("message");
    }

    public boolean isSuccess() {
        // Only exactly 200 counts as success; other 2xx codes are failures.
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
