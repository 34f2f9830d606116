/*
 * Sends records of location use to SdkMgr's DRPF report as JSON. It adds the last secondary fix
 * set through setSecondaryLocation when there is one, and any failure is only logged.
 */
package com.netease.ntunisdk.lbs;

import android.location.Location;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * Reports each use of the device's position (which API read it, for which request, where, and
 * whether it was valid) as a data report (DRPF) of the framework; the last Android fix rides
 * along as the secondary location.
 */
public class LocationReporter {
    private static final String TAG = "UniSDK LocationReporter";
    /**
     * Shared between threads without a lock; each report reads it once into a local variable.
     */
    private static Location sSecondary;

    public static void setSecondaryLocation(Location location) {
        sSecondary = location;
    }

    public static void reportLocation(String source, String methodId, double longitude, double latitude, boolean valid) {
        try {
            JSONObject report = new JSONObject();
            report.put("type", "location");
            report.put("source", source);
            report.put("methodId", methodId);
            // The key for longitude is "log", matching "secondaryLog" below.
            report.put("log", longitude);
            report.put("lat", latitude);
            report.put("valid", valid);
            // Reading the field once keeps the null check and both getters on the same fix, even
            // if another thread swaps it.
            Location secondary = sSecondary;
            if (null != secondary) {
                report.put("secondaryLat", secondary.getLatitude());
                report.put("secondaryLog", secondary.getLongitude());
            }
            // If SdkMgr has no instance, this throws and ends up as a warning, and the report is
            // lost.
            SdkMgr.getInst().DRPF(report.toString());
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "reportLocation: " + e);
        }
    }
}
