/*
 * Passes every argument straight to DATrackUtil.log and adds nothing, so wallet events share
 * DATrackUtil's format.
 */
package com.netease.epay.sdk.util;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Tracking events of the wallet screens; logged like DATrackUtil's.
 */
public class WalletDATrackUtil {

    public static void trackCommonData(String event, String category, String page, Map<String, String> extra) {
        DATrackUtil.log(event, category, page, extra);
    }
}
