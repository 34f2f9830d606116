/*
 * Hands a report map to DATrackUtil.log, so it is printed after the label report, with the current
 * dataEventInfo.
 */
package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Takes problem reports (SWBuilder); with no report server they are logged.
 */
public class PacManHelper {

    public static void eat(Map<String, String> report) {
        DATrackUtil.log("report", report);
    }
}
