/*
 * Stand-in for the AMap location SDK's options (com.amap.api.location), which no registry serves
 * here: the called members only. AMapLocationClient gives one fix per start from every enabled
 * provider of Android's LocationManager (high accuracy), so it uses the address and mock settings;
 * the others (network timeout, interval, GPS first, sensors, Wi-Fi scan, cache, protocol) are
 * taken and have no effect there.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    /**
     * Starts false, so no address is looked up unless setNeedAddress(true) is called. The AMap
     * option returns address information by default.
     */
    boolean needAddress;
    boolean mockEnable;

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setMockEnable(boolean enable) {
        mockEnable = enable;
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setInterval(long millis) {
    }

    public void setGpsFirst(boolean first) {
    }

    public void setHttpTimeOut(long millis) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean scan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
