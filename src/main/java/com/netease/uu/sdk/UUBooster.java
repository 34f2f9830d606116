/*
 * Each static call asks BoosterCore for the answer, hands Analysis an event naming the call with
 * its inputs and outcome, and returns the answer unchanged. LOG writes those events to logcat.
 * checkBoosting and the async download report through callbacks instead of returning a value.
 */
package com.netease.uu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import booster.api.NavigateDownloadCallback;
import booster.api.NavigateDownloadResult;
import booster.core.Analysis;
import booster.core.BoosterCore;

/**
 * The booster SDK's facade: each call goes to BoosterCore and is logged through Analysis.
 */
public class UUBooster {
    private static final String TAG = "UUBooster";

    public interface CheckCallback {
        void onCheckBoosting(int result);
    }

    /**
     * The callback Analysis invokes with each event's name and params; here it only prints them
     * under TAG.
     */
    private static final Analysis.LogEventCallback LOG =
            (context, name, params) -> Log.i(TAG, name + " " + params);

    public static boolean isLaunchedFromUU(Intent intent) {
        boolean launched = BoosterCore.isLaunchedFrom(intent);
        // Analysis is asked with a null context, since only an intent is at hand.
        Analysis.getInstance(null).logEvent(LOG, Analysis.EVENT_NAME_CHECK_LAUNCH, new Pair<>("result", launched));
        return launched;
    }

    public static boolean isUUInstalled(Context context) {
        boolean installed = BoosterCore.isInstalled(context);
        Analysis.getInstance(context).logEvent(LOG, Analysis.EVENT_NAME_CHECK_INSTALL, new Pair<>("result", installed));
        return installed;
    }

    public static boolean boost(Activity activity, String gid) {
        boolean started = BoosterCore.boost(activity, gid);
        Analysis.getInstance(activity).logEvent(LOG, Analysis.EVENT_NAME_BOOST, new Pair<>("gid", gid), new Pair<>("result", started));
        return started;
    }

    public static void checkBoosting(Context context, String gid, CheckCallback callback, Handler mainHandler) {
        // The result is logged first and then passed on; with a null callback it is only logged.
        BoosterCore.checkBoosting(context, gid, result -> {
            Analysis.getInstance(context).logEvent(LOG, Analysis.EVENT_NAME_CHECK_BOOSTING, new Pair<>("gid", gid), new Pair<>("result", result));
            if (callback != null) {
                callback.onCheckBoosting(result);
            }
        }, mainHandler);
    }

    /**
     * Opens the booster's page in an app market, else its official site; scene 1 is the download
     * for boosting, 0 any other.
     */
    public static boolean navigateDownloadUU(Activity activity, int scene) {
        // The call with 0 runs only when the call with 1 returns false, so started is true when
        // either one opened a page.
        boolean started = BoosterCore.navigateDownload(activity, 1, null)
                || BoosterCore.navigateDownload(activity, 0, null);
        Analysis.getInstance(activity).logEvent(LOG, Analysis.EVENT_NAME_DOWNLOAD_BOOSTER, new Pair<>("scene", scene), new Pair<>("result", started));
        return started;
    }

    /** As navigateDownloadUU, on the activity's main thread; the callback gets the result. */
    public static void navigateDownloadUUAsync(Activity activity, int scene, NavigateDownloadCallback callback) {
        // runOnUiThread runs the block at once when already on the main thread, and otherwise
        // posts it.
        activity.runOnUiThread(() -> {
            boolean started = navigateDownloadUU(activity, scene);
            if (callback != null) {
                // A false result maps to UNKNOWN with a short reason; true gives OK with an empty
                // message.
                callback.onNavigateResult(started ? NavigateDownloadResult.OK : NavigateDownloadResult.UNKNOWN,
                        started ? "" : "no activity takes the download page");
            }
        });
    }
}
