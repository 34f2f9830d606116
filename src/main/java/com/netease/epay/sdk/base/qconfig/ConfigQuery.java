/*
 * Singleton that reads a config as JSON from the "epaysdk" private preferences, through the
 * current activity, and stores it into a StaticUrlsConfig.
 */
package com.netease.epay.sdk.base.qconfig;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

import org.json.JSONObject;

/**
 * Configs by key, kept as JSON in the SDK's preferences file; a missing config leaves the
 * query's defaults.
 */
public class ConfigQuery {
    private static final ConfigQuery INSTANCE = new ConfigQuery();

    public static ConfigQuery getInstance() {
        return INSTANCE;
    }

    public void queryCfg(String key, StaticUrlsConfig config) {
        // Replaces the whole urls object; a missing key gives an empty object, so queryUrl then
        // returns its default.
        config.urls = read(key);
    }

    static JSONObject read(String key) {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        // A missing current activity, unparsable text or any other failure all give an empty
        // object.
        try {
            return new JSONObject(activity.getSharedPreferences("epaysdk", Context.MODE_PRIVATE).getString(key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
