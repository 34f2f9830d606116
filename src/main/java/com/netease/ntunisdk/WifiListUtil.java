/*
 * Turns the system's last Wi-Fi scan into a JSON list and keeps that list in a static field.
 * getArray returns whatever acquireSingleWifiList2 built most recently, or an empty array before
 * its first call. Nothing here starts a scan, so the list is only as fresh as the last scan.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi access points around the device, for the LBS requests: each {ssid, bssid, level} of
 * the last scan. getArray gives the list that was read last.
 */
public class WifiListUtil {
    private static final String TAG = "UniSDK WifiListUtil";
    private static JSONArray sLast = new JSONArray();

    /** Reads the last scan's results; an empty list without Wi-Fi or its permission. */
    public static JSONArray acquireSingleWifiList2(Context ctx) {
        JSONArray list = new JSONArray();
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service or a null result list leaves the list empty.
            if (null != wifi && null != wifi.getScanResults()) {
                for (ScanResult r : wifi.getScanResults()) {
                    JSONObject ap = new JSONObject();
                    ap.put("ssid", r.SSID);
                    ap.put("bssid", r.BSSID);
                    // level is the signal strength that ScanResult reports, in dBm.
                    ap.put("level", r.level);
                    list.put(ap);
                }
            }
        } catch (SecurityException | JSONException e) {
            UniSdkUtils.w(TAG, "acquireSingleWifiList2: " + e);
        }
        // Stored even after an exception, so getArray then gives what was read before it, not the
        // older list.
        sLast = list;
        return list;
    }

    public static JSONArray getArray() {
        return sLast;
    }
}
