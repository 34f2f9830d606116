/*
 * Stand-in for the AMap location SDK's fix (com.amap.api.location), which no registry serves
 * here: an Android Location with the street address found for it ("" when none).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
