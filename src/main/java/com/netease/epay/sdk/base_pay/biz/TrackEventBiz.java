/*
 * Logs a pay event through DATrackUtil, naming the screen by the activity's simple class name, or
 * null when activity is null.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.app.Activity;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Tracks an event of paying (category "pay") for the screen.
 */
public class TrackEventBiz {

    public void execute(Activity activity, String event, String page, String result, Map<String, String> extra) {
        DATrackUtil.log(event, "pay", activity != null ? activity.getClass().getSimpleName() : null, page, result, extra);
    }
}
