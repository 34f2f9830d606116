/*
 * Adapts the UU booster library to the SdkBase channel model, with no login or payment behavior of
 * its own. `init` and `sdkOnNewIntent` detect whether the app was launched from UU. They keep the
 * answer in `fromUu` and mirror it to SdkMgr as IS_LAUNCHED_FROM_UU. `extendFunc` takes JSON
 * requests addressed to channel "uusdk" and dispatches on methodId to a UUBooster call. It writes
 * respCode, respMsg and result fields into the same JSON object and returns it through
 * `extendFuncCall`. When the request carries callback_id, the reply is rerouted as a web-view
 * callback.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import booster.api.NavigateDownloadCallback;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.uu.sdk.UUBooster;

import org.json.JSONObject;

public class SdkUusdk extends SdkBase {
    private static final String TAG = "UniSDK uusdk";
    private static final String CHANNEL = "uusdk";
    private static final String VERSION = "1.0.6";

    private final static String METHOD_CHECK_BOOSTING = "checkBoosting";

    private final static String METHOD_BOOST = "boost";

    private final static String METHOD_IS_UU_INSTALLED = "isUUInstalled";

    private final static String METHOD_NAVIGATE_DOWNLOAD_UU = "navigateDownloadUU";

    private final static String METHOD_IS_LAUNCH_FROM_UU = "isLaunchFromUU";


    /**
     * Latched launch-source flag: both detection paths skip work once it is true, so a later
     * intent without the UU marker cannot turn it back to false; isLaunchFromUU reports this
     * value.
     */
    private boolean fromUu = false;

    public SdkUusdk(Context ctx) {
        super(ctx);

        // These inner-mode props are set on this instance in the constructor, unlike the launch
        // flag, which is written to SdkMgr's instance.
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void init(OnFinishInitListener call) {//uusdk在init中调用isLaunchedFromUU接口
        UniSdkUtils.i(TAG, "init ... ");
        // Skipped if an earlier check, here or in sdkOnNewIntent, already found a UU launch.
        if( !fromUu){
            // The context must be an Activity here; the launch intent is read from it.
            Activity ctx = (Activity) myCtx;
            if (ctx.getIntent() != null) {
                UniSdkUtils.i(TAG, "isLaunchedFromUU...");
                fromUu = UUBooster.isLaunchedFromUU(ctx.getIntent());
                // Mirrored as 1 or 0 on SdkMgr so other code can read it without a reference to
                // this class.
                SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
            }
        }

        // Init finishes with 0 whether or not an intent was available to inspect.
        call.finishInit(0);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        // Rechecked only while still false, so a normal start followed by a UU-delivered intent
        // flips the flag to 1.
        if( !fromUu){
            UniSdkUtils.i(TAG, "isLaunchedFromUU...");
            fromUu = UUBooster.isLaunchedFromUU(intent);
            SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_UU", fromUu ? 1 : 0);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // With VERSION "1.0.6" this yields "1.0.6(1)".
        return VERSION + "(1)";
    }

    @Override
    public String getLoginSession() {
        // Returns the "not_login" marker rather than an empty string, unlike getLoginUid.
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin())
            return "";
        return getPropStr("UIN");
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public boolean openExitView() {
        return true;
    }

    /**
     * For web-view requests the JSON goes back through SdkMgr.ntExtendFunc with methodId
     * NGWebViewCallbackToWeb and no channel key, which this class's extendFunc would ignore, since
     * an empty channel does not match "uusdk"; other replies use the base extendFuncCall.
     */
    private void extendFuncCall(String result, boolean isCallback) {
        try {
            if (isCallback) {   //内嵌网页
                UniSdkUtils.d(TAG, "NGWebView callback");
                JSONObject json = new JSONObject(result);
                json.remove("channel");
                json.put("methodId", "NGWebViewCallbackToWeb");

                SdkMgr.getInst().ntExtendFunc(json.toString());

            } else {
                extendFuncCall(result);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no reply.
            if (UniSdkUtils.isDebug)
                e.printStackTrace();
            UniSdkUtils.e(TAG, "extendFuncCall -> e: " + e);
        }
    }

    @Override
    public void extendFunc(String args) {
        String channel = "";
        boolean isCallback = false;
        try {
            final JSONObject obj = new JSONObject(args);
            channel = obj.optString("channel");
            // Requests for another channel, or with no channel, return silently with no response.
            if (!getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            UniSdkUtils.i(TAG, "extendFunc, json=" + args);
            // A non-empty callback_id marks a request from an embedded web page; every reply below
            // passes this on.
            String callbackId = obj.optString("callback_id");//是否webview
            if (!TextUtils.isEmpty(callbackId)) {
                isCallback = true;
            }
            String methodId = obj.optString("methodId");
            if (METHOD_BOOST.equals(methodId)) {//boost
                String gid = obj.optString("gid");
                // A missing or empty gid is answered with respCode 2 without calling the booster.
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString(), isCallback);
                    return;
                }

                // Synchronous call; its boolean is reported under "boost" with respCode 0.
                boolean boost = UUBooster.boost((Activity)myCtx, gid);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                obj.put("boost", boost);
                extendFuncCall(obj.toString(), isCallback);
            } else if (METHOD_CHECK_BOOSTING.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString(), isCallback);
                    return;
                }
                // Copied to an effectively final local so the callback can capture it; obj is
                // final for the same reason and is filled in later, when the callback fires.
                boolean finalIsCallback = isCallback;
                // Asynchronous: no reply is sent until onCheckBoosting fires, and the raw int goes
                // out as checkResult.
                UUBooster.checkBoosting(myCtx, gid, new UUBooster.CheckCallback() {
                    @Override
                    public void onCheckBoosting(int i) {
                        try {
                            obj.put("respCode", 0);
                            obj.put("respMsg", "succ");
                            obj.put("checkResult", i);
                            extendFuncCall(obj.toString(), finalIsCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            } else if (METHOD_IS_UU_INSTALLED.equals(methodId)) {
                boolean res = UUBooster.isUUInstalled(myCtx);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                obj.put("isUUInstalled", res);
                extendFuncCall(obj.toString(), isCallback);
            } else if (METHOD_NAVIGATE_DOWNLOAD_UU.equals(methodId)) {
                // Only scene 1 takes the async path; any other value, including a missing one
                // (default 0), goes to the synchronous navigateDownloadUU with that scene.
                int scene = obj.optInt("scene", 0);//应用场景 0 一般场景，1：加速下载场景
                if (scene == 1) {
                    boolean finalIsCallback = isCallback;
                    UUBooster.navigateDownloadUUAsync((Activity) myCtx, 1, new NavigateDownloadCallback() {

                        @Override
                        public void onNavigateResult(int i, String s) {
                            try {
                                UniSdkUtils.d(TAG, "navigateDownloadUUAsync -> onNavigateResult -> i: " + i + "  s: " + s);
                                obj.put("respCode", 0);
                                obj.put("respMsg", "succ");
                                // Result 0 means the download page opened; otherwise errorCode 1
                                // with errorMsg "i:s", e.g. i=3, s="busy" gives "3:busy", while
                                // respCode stays 0.
                                if (i == 0) {
                                    obj.put("startDownloadPage", true);
                                    obj.put("errorCode", 0);
                                } else {
                                    obj.put("startDownloadPage", false);
                                    obj.put("errorCode", 1);
                                    obj.put("errorMsg", i + ":" + s);
                                }
                                extendFuncCall(obj.toString(), finalIsCallback);
                            } catch (Exception e) {
                                UniSdkUtils.e(TAG, "navigateDownloadUUAsync -> onNavigateResult -> e: " + e);
                            }
                        }
                    });
                } else {
                    boolean res = UUBooster.navigateDownloadUU((Activity) myCtx, scene);
                    obj.put("respCode", 0);
                    obj.put("respMsg", "succ");
                    obj.put("startDownloadPage", res);
                    extendFuncCall(obj.toString(), isCallback);
                }
            } else if (METHOD_IS_LAUNCH_FROM_UU.equals(methodId)) {
                //判断是否从UU加速器启动
                obj.put("result", fromUu);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                extendFuncCall(obj.toString(), isCallback);
            } else {
                // The channel already matched above, so this check holds and an unknown methodId
                // gets respCode 1.
                if (!TextUtils.isEmpty(channel)) {
                    obj.put("respCode", 1);
                    obj.put("respMsg", "methodId not exist");
                    extendFuncCall(obj.toString(), isCallback);
                }
            }
        } catch (Exception e) {
            // Any thrown error yields respCode 10000 if the channel was read. The args are parsed
            // again, so fields added before the failure are dropped. If parsing args itself
            // failed, channel is still empty and nothing is sent.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject obj = new JSONObject(args);
                    obj.put("respCode", 10000);
                    obj.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(obj.toString(), isCallback);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reads params as alternating key/value pairs and drops an odd trailing one, e.g.
     * ("a","1","b") gives {"a":"1"}; putOpt skips pairs with a null key or value, and errors are
     * logged as warnings.
     */
    private void saveClientLog(OrderInfo info, String... params) {
        JSONObject json = new JSONObject();
        try {
            if (params != null && 1 < params.length) {
                for (int i = 0; i < (params.length - 1); i += 2) {
                    json.putOpt(params[i], params[i + 1]);
                }
            }
            super.saveClientLog(info, json.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

}
