/*
 * A static, thread-safe map from methodId to SdkBase; register writes it, and SdkMgr.ntExtendFunc
 * reads it on every request.
 */
package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The methods that one SDK has claimed: the framework sends a request with such a methodId to
 * that SDK alone instead of to every plug-in.
 */
public class ExtendFunc {
    private static final Map<String, SdkBase> METHODS = new ConcurrentHashMap<>();

    public static void register(String methodId, SdkBase sdk) {
        // A later register for the same methodId replaces the earlier SDK; ConcurrentHashMap
        // throws NullPointerException for a null methodId or sdk.
        METHODS.put(methodId, sdk);
    }

    /** The SDK that registered methodId, or null. */
    public static SdkBase get(String methodId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return methodId == null ? null : METHODS.get(methodId);
    }
}
