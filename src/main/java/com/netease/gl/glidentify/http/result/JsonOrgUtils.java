/*
 * Wraps org.json construction and lookup so that bad input gives null instead of an exception.
 * Callers must check for null.
 */
package com.netease.gl.glidentify.http.result;

import java.util.Map;

import org.json.JSONObject;

/**
 * org.json helpers that give null instead of throwing.
 */
public class JsonOrgUtils {

    public static JSONObject map2Json(Map<String, Object> map) {
        try {
            // Any exception while building the object gives null.
            return new JSONObject(map);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject createJsonObject(String json) {
        try {
            // Text that does not parse as a JSON object gives null.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** An object value comes back as its JSON text. */
    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // Both a missing key and an explicit JSON null give null. Numbers and booleans come back
        // in string form, so 5 becomes "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
