/*
 * Polls a location holder on a timer until it reports a valid fix or the retry budget runs out,
 * then has it deliver its result and stop the timer. The holder is weakly referenced, so a pending
 * timer never keeps it alive; once it is collected, each tick only counts and returns.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class LocationCheckTimerTaskImpl extends TimerTask {
    private static final String TAG = "UniSDK AmapLocation Timer";

    private final WeakReference<SdkAmapLocation> sdkAmapLocationRef;
    private final int maxRecheckTimes;

    private int currentRound = 0;

    public LocationCheckTimerTaskImpl(SdkAmapLocation sdkAmapLocation, int maxRecheckTimes) {
        this.sdkAmapLocationRef = new WeakReference<>(sdkAmapLocation);
        this.maxRecheckTimes = maxRecheckTimes;
    }

    @Override
    public void run() {
        try {
            UniSdkUtils.d(TAG, "currentRound: " + currentRound);
            currentRound++;

            SdkAmapLocation sdkAmapLocation = sdkAmapLocationRef.get();
            if (sdkAmapLocation == null) {
                return;
            }

            boolean valid = SdkAmapLocation.checkValid(sdkAmapLocation.getAndroidLocation());

            // The round is counted before this check, so with maxRecheckTimes 3 the fourth tick
            // (currentRound 4) ends polling even without a valid fix, and a budget of 0 or less
            // ends it on the first tick.
            boolean over = valid || (currentRound > maxRecheckTimes);

            UniSdkUtils.d(TAG, "over: " + over);
            if (over) {
                sdkAmapLocation.executeLocationReturn();
                sdkAmapLocation.cancelTimerTask();
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "run -> t: " + t);
        }
    }
}
