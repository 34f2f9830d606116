/*
 * Passes tracking events, with category, page, module, element, event id and extra values,
 * unchanged to DATrackUtil.log.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Tracking events of the newer form; logged like DATrackUtil's.
 */
public class EpayDaTrackUtil {

    public static void trackEvent(String category, String page, String module, String element, String eventId, Map<String, String> extra) {
        DATrackUtil.log(category, page, module, element, eventId, extra);
    }
}
