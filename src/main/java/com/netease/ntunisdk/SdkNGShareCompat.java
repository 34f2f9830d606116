/*
 * Hands shares that carry several image or video paths to MultiImagePathsHandler, and turns the
 * share activity's result into a reply for the game. A result counts only while mShareStarted is
 * true, and only setmShareStarted can raise that flag. When it counts, shareFinished clears the
 * flag and sends the reply through extendFuncCall. Login, pay and account calls do nothing, and
 * init finishes at once.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * Share plug-in (channel "ngshare_compat"): a share of several image or video paths goes to the
 * channel's app through MultiImagePathsHandler; the result reaches the game as
 * {"channel", "methodId":"shareFinished", "result"} when the share activity returns.
 */
public class SdkNGShareCompat extends SdkBase {
    private static final String TAG = "SdkNGShareCompat";
    private static final String CHANNEL = "ngshare_compat";
    /**
     * The request code that sdkOnActivityResult compares against; a result with any other code is
     * ignored.
     */
    public static final int REQ_CODE_COPY = 0x5348;

    /**
     * True from setmShareStarted(true) until the next shareFinished; a result arriving while it is
     * false sends no reply, so a stray or repeated result is dropped.
     */
    private boolean mShareStarted = false;

    public SdkNGShareCompat(Context ctx) {
        super(ctx);
        // Features are stored as int properties, so hasFeature on either key now returns true.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Nothing to set up, so the listener hears 0 at once; SdkMgr's count of plug-ins still to
        // finish drops inside its own init call.
        listener.finishInit(0);
    }

    /** Only shares with several paths are this plug-in's; others are left to the other SDKs. */
    @Override
    public void share(ShareInfo info) {
        if (MultiImagePathsHandler.hasMultiImageOrVideoPaths(info)) {
            new MultiImagePathsHandler(myCtx, info, this).execute();
        }
    }

    public void setmShareStarted(boolean started) {
        mShareStarted = started;
    }

    public void shareFinished(boolean success) {
        // Cleared first, so a later result with the same request code finds no share running.
        // Example: success true sends
        // {"channel":"ngshare_compat","methodId":"shareFinished","result":true}.
        mShareStarted = false;
        try {
            JSONObject json = new JSONObject();
            json.put("channel", CHANNEL);
            json.put("methodId", "shareFinished");
            json.put("result", success);
            // Reaches the game only once SdkMgr exists with a listener; otherwise the reply is
            // dropped.
            extendFuncCall(json.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "shareFinished -> e: " + e.getMessage());
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_COPY && mShareStarted) {
            // Only RESULT_OK counts as success; a cancel or any other result code reports false.
            shareFinished(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return "1.0";
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }
}
