/*
 * Every tracking call packs its fields into an array and passes it to log. log writes them at
 * debug level under the tag track, together with BaseData.dataEventInfo as it stands at that
 * moment. The trackX methods differ only in which fields they pass and in what order.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Tracking events. There is no tracking server: each event goes to the log, with
 * BaseData.dataEventInfo.
 */
public class DATrackUtil {

    /** Logs one event made of its parts. */
    public static void log(Object... parts) {
        // Arrays.toString prints a null part as null, and a Map part through the map's own
        // toString.
        LogUtil.d("track", Arrays.toString(parts) + " " + BaseData.dataEventInfo);
    }

    public static void trackEvent(String event, String category, String page, Map<String, String> extra) {
        log(event, category, page, extra);
    }

    public static void trackEventWithBizType(String event, String category, String page, String bizType) {
        log(event, category, page, bizType);
    }

    public static void trackOperationEvent(String event, String category, String page, String result, String desc) {
        log(event, category, page, result, desc);
    }

    public static void trackSuggestActionOccur(String event, String code, String desc) {
        log(event, code, desc);
    }
}
