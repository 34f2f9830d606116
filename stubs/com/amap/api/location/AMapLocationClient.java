/*
 * Stand-in for the AMap location SDK's client (com.amap.api.location), which no registry serves
 * here: the called members only. It is made only after the privacy policy has been shown and
 * agreed. Each startLocation reads the newest last-known fix of the enabled providers of Android's
 * LocationManager (and its address from Geocoder) on a thread of its own, then hands it to the
 * listener on the main thread; with no fix it hands an empty AMapLocation (0, 0, no accuracy).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static boolean privacyShown, privacyAgreed;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean started;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("the privacy policy has not been shown and agreed");
        }
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** There is no background location here. */
    public void disableBackgroundLocation(boolean removeNotification) {
    }

    public void startLocation() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation fix = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started && null != listener) {
                            // Clearing started makes each startLocation give at most one callback.
                            // The AMap client, by default, keeps locating at the option's interval
                            // until stopLocation is called.
                            started = false;
                            listener.onLocationChanged(fix);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location loc = manager.getLastKnownLocation(provider);
                if (null != loc && (option.mockEnable || !loc.isFromMockProvider())
                        && (null == best || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            } catch (SecurityException ignored) {
                // no location permission: this provider gives nothing
            }
        }
        if (null == best) {
            return new AMapLocation(LocationManager.NETWORK_PROVIDER);
        }
        AMapLocation fix = new AMapLocation(best);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (null != found && !found.isEmpty() && null != found.get(0).getAddressLine(0)) {
                    fix.setAddress(found.get(0).getAddressLine(0));
                }
            } catch (Exception ignored) {
                // no address service: the fix has none
            }
        }
        return fix;
    }
}
