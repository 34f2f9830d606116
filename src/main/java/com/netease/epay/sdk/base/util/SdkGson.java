/*
 * Holds a single default Gson that every caller reuses instead of building its own.
 */
package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

/**
 * The one Gson that reads the server's answers.
 */
public class SdkGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
