/*
 * Holds the links config as JSON; ConfigQuery fills it from its own package.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Fixed links of the SDK (config "epaysdk_static_urls").
 */
public class StaticUrlsConfig {
    JSONObject urls = new JSONObject();

    public String queryUrl(String key, String def) {
        // Returns def when the key is absent.
        return urls.optString(key, def);
    }
}
