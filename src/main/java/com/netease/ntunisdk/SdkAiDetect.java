/*
 * Bridges an external identity-detection SDK (GLIdentifySdk) into the unisdk plugin framework. The
 * game sends JSON requests through the two extendFunc overloads, which dispatch to one of four
 * detection flows. Each flow builds an IdentifyData and calls GLIdentifySdk.startIdentify. On a
 * result it POSTs a status refresh, tells the game through extendFuncCall, and, except for the
 * startIdentify flow, reports back through SdkMgr.ntExtendFunc with methodId "fromAiDetect".
 * preGlsToken and preGlsCbTime are shared between flows to skip a repeat game-login-success
 * detection. The login flow also registers a fallback runnable that sdkOnResume fires if no result
 * arrives. The "scene" value in the AI_GLDT_ALL property decides which flows are skipped.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.bean.IdentifyUI;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.function.ExtendFunc;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.utils.AiDetectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK adapter for AiDetect module.
 */
public class SdkAiDetect extends SdkBase {

    private static final String TAG = "SdkAiDetect";

    /**
     * getSDKVersion returns this value as is, and getUniSDKVersion returns it with "(1)" appended.
     */
    private static final String VER = "1.4.6";
    private static final String CHANNEL = "ngaidetect";

    /**
     * These four ids are registered with ExtendFunc in init and matched ignoring case in both
     * extendFunc overloads; the first three are also echoed as "src" and "step" in the result
     * messages.
     */
    private static final String METHOD_START_4L = "aiDetect4Login";
    private static final String METHOD_START_4GLS = "aiDetect4GameLoginSuc";
    private static final String METHOD_START_4CO = "aiDetect4CheckOrder";
    private static final String METHOD_START_IDENTIFY = "startIdentify";

    /**
     * The default skip window is 1000 * 60 * 5 = 300000 ms (5 minutes); the GLS_TIME_INTERVAL
     * property can override it.
     */
    private static final long GLS_TIME_INTERVAL = 1000L * 60 * 5;

    /**
     * Built lazily by buildIdentifyUI and then reused, so the colors and bitmaps are collected
     * once per instance.
     */
    private AiDetectUtils.IdentifyUIData mUIData;

    /**
     * Read only inside init to enable DLog, so a setDebugMode call after init does not change that
     * logging.
     */
    private boolean debugMode = false;
    /**
     * Written before detection by aiDetect4Login and aiDetect4GameLoginSuc; a login detection
     * therefore also suppresses a game-login-success detection for the same token inside the
     * window.
     */
    private String preGlsToken = "";
    /**
     * Millisecond wall-clock stamp. It is refreshed by the login and game-login-success flows
     * before detection, and by the game-login-success and startIdentify flows when their result
     * arrives.
     */
    private long preGlsCbTime = 0;
    /**
     * Created on first use in aiDetect4CheckOrderCb and bound to the main looper, so delayed order
     * results always run on the UI thread.
     */
    private Handler coDelayHandler;

    public SdkAiDetect(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_AI_DETECT", true);
    }

    /**
     * Reports 1 to the listener and skips GLIdentifySdk.init when JF_GAMEID is empty; otherwise it
     * initializes the identify SDK and reports 0.
     */
    @Override
    public void init(final OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init, version:" + getSDKVersion());
        debugMode = 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        // Throwable rather than Exception is caught because a base library without
        // ExtendFunc.register fails with a linkage Error; init still completes, and only the
        // registration is lost.
        try {
            ExtendFunc.register(METHOD_START_4CO, this);
            ExtendFunc.register(METHOD_START_4GLS, this);
            ExtendFunc.register(METHOD_START_4L, this);
            ExtendFunc.register(METHOD_START_IDENTIFY, this);
        } catch (Throwable t) {
            UniSdkUtils.w(TAG, "your ntunisdk base version should upgrade to 1.6.3 or later");
            UniSdkUtils.w(TAG, "" + t.getMessage());
        }
        UniSdkUtils.i(TAG, "AppKey :" + gameId);
        if (TextUtils.isEmpty(gameId)) {
            onFinishInitListener.finishInit(1);
        } else {
            // Identify-SDK logging is enabled if either the DEBUG_MODE property or the framework's
            // global debug flag is on.
            if (debugMode || UniSdkUtils.isDebug) {
                DLog.enableLog();
            }
            GLIdentifySdk.init(myCtx);
            onFinishInitListener.finishInit(0);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    /**
     * Order detection arrives through extendFunc(String, Object...) with the OrderInfo as a
     * parameter, not through this override.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        // see "aiDetect4CheckOrder"
    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    /**
     * The single-string overload handles only the two login flows and startIdentify.
     * METHOD_START_4CO is refused here because it needs an OrderInfo parameter. Unknown ids are
     * ignored, and malformed JSON is caught and logged.
     */
    @Override
    public void extendFunc(String jsonParam) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonParam);
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String methodId = jsonObject.optString("methodId");
            String channel = jsonObject.optString("channel");
            if (METHOD_START_4L.equalsIgnoreCase(methodId)) {
                aiDetect4Login(jsonObject);
            } else if (METHOD_START_4GLS.equalsIgnoreCase(methodId)) {
                aiDetect4GameLoginSuc(jsonObject);
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_IDENTIFY.equalsIgnoreCase(methodId)) {
                // Unlike methodId, the channel must equal "aidetect" exactly, with case counting;
                // any other value drops the request silently.
                if (TextUtils.equals(channel, "aidetect")) {
                    aiDetect4ExtendFunc(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "extendFunc: " + jsonParam + ",failed");
        }
    }

    /**
     * Only METHOD_START_4CO is served here. Only JSONException is caught, so other exceptions from
     * the order flow setup reach the caller.
     */
    @Override
    public void extendFunc(String jo, Object... params) {
        UniSdkUtils.i(TAG, "extendFunc2: " + jo);
        try {
            JSONObject jsonObject = new JSONObject(jo);
            String methodId = jsonObject.optString("methodId");
            if (METHOD_START_4GLS.equalsIgnoreCase(methodId) || METHOD_START_4L.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId)) {
                // Nothing happens, and no callback is sent, unless the first extra parameter is an
                // OrderInfo; autoRegProduct becomes false when the key is absent.
                if (params != null && 1 <= params.length && params[0] instanceof OrderInfo) {
                    boolean autoRegProduct = jsonObject.optBoolean("autoRegProduct");
                    aiDetect4CheckOrder(jsonObject, (OrderInfo) params[0], autoRegProduct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER + "(1)";
    }

    /**
     * No login state is kept by this plugin, so uid and session are always null.
     */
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

    /**
     * then call ntExtendFunc with methodId "fromAiDetect"
     */
    private void aiDetect4Login(JSONObject params) {
        // The login flow: detect, refresh the status, notify the game with stage "ntLogin", then
        // send the "fromAiDetect" message. Every path that reaches a result or the skip branch
        // ends in aiDetect4LoginCb.
        try {
            final String token = params.optString("token");
            // The property fallbacks apply only when the key is missing from the request; a
            // present but empty value is used as is.
            final String account = params.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            final String appKey = params.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            final long timestamp = params.optLong("timestamp");
            // Only the "extra" object inside "all" is passed on as the identify extension; without
            // "all" the extension is null.
            JSONObject extra = params.optJSONObject("all");
            final int loginDoneCode = params.optInt("loginDoneCode", 0);

            // In scene 1 no detection runs, and the game is answered at once with ret -1 and pass
            // false.
            if (Scene.isOnlyPay()) {
                // only pay scene, skip detection
                UniSdkUtils.d(TAG, "only pay, aiDetect4Login ignore");
                aiDetect4LoginCb(-1, false, loginDoneCode);
                return;
            }

            // The token and time are stamped before detection, so a game-login-success request
            // with the same token inside the window is skipped.
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();
            // Scene 3 uses LOGIN_LIMIT; every other scene value uses LOGIN.
            final BusinessType businessType = Scene.isOnlyLogin() ? BusinessType.LOGIN_LIMIT : BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4Login, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra != null ? extra.optJSONObject("extra") : null)
                    .build();
            saveClientLog(new HashMap<String, Object>() {{
                put("step", "gl_aidetect_start");
            }});
            // This must be set before startIdentify. If the activity resumes and no onResult
            // clears it within 2 seconds, sdkOnResume runs it and the game still gets a reply (ret
            // -1, pass false).
            setWaitingForResult(new Runnable() {
                @Override
                public void run() {
                    // fallback when no result arrives after resuming
                    aiDetect4LoginCb(-1, false, loginDoneCode);
                }
            });
            GLIdentifySdk.startIdentify(myCtx, identifyData, buildIdentifyUI(),
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(final int ret, final boolean pass, String info) {
                            UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + info);
                            // The fallback is cleared first so a later resume check cannot report
                            // a second, conflicting result.
                            setWaitingForResult(null);
                            // update JF status
                            saveClientLog(new HashMap<String, Object>() {{
                                put("step", "gl_aidetect_done");
                                put("raw_info", new HashMap<String, Object>() {{
                                    // The log code is "0" on pass and "1" otherwise; ret is not
                                    // logged.
                                    put("code", pass ? "0" : "1");
                                }});
                            }});
                            // The game is notified in done whether the refresh succeeded or not;
                            // the success flag is not read.
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        callback2Game("ntLogin");
                                        // whitelist
                                        if (pass) {
                                            // A passed detection sets REQUIRE_AI_DETECT to 0; a
                                            // failure leaves the property unchanged.
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4LoginCb(ret, pass, loginDoneCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the message sent back for the login flow. For the skip branch with loginDoneCode 5 it
     * is
     * {"methodId":"fromAiDetect","src":"aiDetect4Login","step":"aiDetect4Login","ret":-1,"pass":false,"loginDoneCode":5}.
     */
    private void aiDetect4LoginCb(int ret, boolean pass, int loginDoneCode) {
        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("methodId", "fromAiDetect");
            jo.putOpt("src", METHOD_START_4L);
            jo.putOpt("step", METHOD_START_4L);
            jo.putOpt("ret", ret);
            jo.putOpt("pass", pass);
            jo.putOpt("loginDoneCode", loginDoneCode);
            SdkMgr.getInst().ntExtendFunc(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IdentifyUI buildIdentifyUI() {
        // The color data needs this adapter and the bitmap data needs the context; both are filled
        // once.
        if (mUIData == null) {
            mUIData = new AiDetectUtils.IdentifyUIData();
            AiDetectUtils.addIdentifyUIDataColor(this, mUIData);
            AiDetectUtils.addIdentifyUIDataBitmap(myCtx, mUIData);
        }
        return AiDetectUtils.getIdentifyUI(mUIData);
    }

    @Override
    protected void doSepcialConfigVal(JSONObject extra) {
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_BG_COLOR");
        doConfigVal(extra, "AIDETECT_CLOSE_ICON_STYLE");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_DESCRIPTION_BG_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_DESCRIPTION_TITLE_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_DESCRIPTION_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_DESCRIPTION_HIGHLIGHT_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_DESCRIPTION_SCROLLBAR_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_PRIMARY_BTN_BG_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_PRIMARY_BTN_TEXT_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_SKIP_BTN_BG_COLOR");
        doConfigVal(extra, "AIDETECT_CONFIG_ALERT_SKIP_BTN_TEXT_COLOR");
    }

    private void aiDetect4GameLoginSuc(JSONObject params) {
        // The scene check sits outside the try block, so the skip reply is sent even before any
        // request field is read.
        if (Scene.isOnlyPay()) {
            // only pay scene, skip detection
            UniSdkUtils.d(TAG, "only pay, aiDetect4GameLoginSuc ignore");
            aiDetect4GameLoginSucCb(-1, false);
            return;
        }

        try {
            final String token = params.optString("token");
            final String account = params.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            final String appKey = params.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            final long timestamp = params.optLong("timestamp");
            JSONObject extra = params.optJSONObject("all");

            // A property of "60000" gives a one-minute window. A value that is missing or not
            // numeric leaves the 300000 ms default in place.
            long interval = GLS_TIME_INTERVAL;
            try {
                interval = Long.parseLong(SdkMgr.getInst().getPropStr("GLS_TIME_INTERVAL", GLS_TIME_INTERVAL + ""));
            } catch (Exception e) {
            }
            // With the default window, a login at time T followed by game-login-success for the
            // same token at T+2 min is skipped with ret -1 and pass false. A different token, or a
            // call after T+5 min, runs detection.
            if (TextUtils.equals(preGlsToken, token) && System.currentTimeMillis() - preGlsCbTime < interval) {
                // this token was detected recently, skip
                UniSdkUtils.i(TAG, "ntGameLoginSuccess for this token did ngaidetect recently");
                aiDetect4GameLoginSucCb(-1, false);
                return;
            }
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();

            BusinessType businessType = Scene.isOnlyLogin() ? BusinessType.LOGIN_LIMIT : BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4GameLoginSuc, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra != null ? extra.optJSONObject("extra") : null)
                    .build();
            GLIdentifySdk.startIdentify(myCtx, identifyData, buildIdentifyUI(),
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(final int ret, final boolean pass, String info) {
                            UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + info);
                            // The stamp is refreshed when the result arrives, so the skip window
                            // counts from the end of this detection. Unlike the login flow, no
                            // resume fallback is registered here; only onResult replies.
                            preGlsCbTime = System.currentTimeMillis();
                            // update JF status
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        // update JF status for game
                                        callback2Game("ntGameLoginSuccess");
                                        // whitelist
                                        if (pass) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4GameLoginSucCb(ret, pass);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void aiDetect4GameLoginSucCb(int ret, boolean pass) {
        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("methodId", "fromAiDetect");
            jo.putOpt("src", METHOD_START_4GLS);
            jo.putOpt("step", METHOD_START_4GLS);
            jo.putOpt("ret", ret);
            jo.putOpt("pass", pass);
            SdkMgr.getInst().ntExtendFunc(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void aiDetect4CheckOrder(JSONObject params, final OrderInfo orderInfo, final boolean autoRegProduct) {
        // The order flow is skipped in scene 3, but the OrderInfo is still handed back through
        // aiDetect4CheckOrderCb. No token dedupe applies to orders.
        if (Scene.isOnlyLogin()) {
            // only login scene, skip detection
            UniSdkUtils.d(TAG, "only login, aiDetect4CheckOrder ignore");
            aiDetect4CheckOrderCb(-1, false, autoRegProduct, orderInfo);
            return;
        }

        try {
            final String token = params.optString("token");
            final String account = params.optString("account", SdkMgr.getInst().getPropStr("FULL_UIN"));
            final String appKey = params.optString("appKey", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            final long timestamp = params.optLong("timestamp");
            JSONObject extra = params.optJSONObject("all");
            // Scene 1 uses PAY_LIMIT; every other scene value uses PAY.
            BusinessType businessType = Scene.isOnlyPay() ? BusinessType.PAY_LIMIT : BusinessType.PAY;
            UniSdkUtils.d(TAG, "aiDetect4CheckOrder, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra != null ? extra.optJSONObject("extra") : null)
                    .build();
            GLIdentifySdk.startIdentify(myCtx, identifyData, buildIdentifyUI(),
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(final int ret, final boolean pass, String info) {
                            UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + info);
                            // update JF status
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        // update JF status for game
                                        callback2Game("ntCheckOrder");
                                        // whitelist
                                        if (pass) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4CheckOrderCb(ret, pass, autoRegProduct, orderInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order result carries the OrderInfo as an extra parameter of ntExtendFunc. It is posted
     * on the main looper after getCoDelayMil, so even a zero delay runs on a later main-thread
     * turn.
     */
    private void aiDetect4CheckOrderCb(int ret, boolean pass, boolean autoRegProduct, final OrderInfo orderInfo) {
        try {
            final JSONObject jo = new JSONObject();
            jo.putOpt("methodId", "fromAiDetect");
            jo.putOpt("src", METHOD_START_4CO);
            jo.putOpt("step", METHOD_START_4CO);
            jo.putOpt("ret", ret);
            jo.putOpt("pass", pass);
            jo.putOpt("autoRegProduct", autoRegProduct);
            if (coDelayHandler == null) {
                coDelayHandler = new Handler(Looper.getMainLooper());
            }
            coDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkMgr.getInst().ntExtendFunc(jo.toString(), new Object[]{orderInfo});
                }
            }, getCoDelayMil());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getCoDelayMil() {
        // For example, channel "NetEase" gives 200 ms because the comparison ignores case; any
        // other channel gives 0.
        if ("netease".equalsIgnoreCase(SdkMgr.getInst().getChannel())) {
            return 200;
        }
        return 0;
    }

    /**
     * Handles startIdentify: it reads login data from a Base64 JSON string and always uses
     * BusinessType.LOGIN, whatever the scene. Any exception while setting up goes to
     * aiDetect4ExtendFuncFail with its message. A result triggers only the status refresh and the
     * game notice, not a "fromAiDetect" message.
     */
    private void aiDetect4ExtendFunc(JSONObject params) {
        try {
            String loginJsonB64 = params.optString("loginJsonB64");
            if (TextUtils.isEmpty(loginJsonB64)) {
                aiDetect4ExtendFuncFail("loginJsonB64 invalid");
                return;
            }
            String loginJson = loginJsonB64;
            // If decoding throws, the input is kept and parsed as plain JSON, so a caller may also
            // pass raw JSON here.
            try {
                loginJson = new String(Base64.decode(loginJsonB64, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject loginJo = new JSONObject(loginJson);
            // The "username" field falls back to the FULL_UIN property only when it is missing.
            String username = loginJo.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            String blackAdultSign = "";
            final JSONObject dashen = loginJo.optJSONObject("dashen");
            if (dashen == null) {
                aiDetect4ExtendFuncFail("no dashen object");
                return;
            }
            // Inside the "dashen" object, black_adult_sign becomes the identify token.
            blackAdultSign = dashen.optString("black_adult_sign");
            long timestamp = 0;
            try {
                // The timestamp arrives as a string; if it cannot be parsed as a long, 0 is used.
                timestamp = Long.parseLong(dashen.optString("timestamp", "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String appKey = SdkMgr.getInst().getPropStr("JF_GAMEID");

            BusinessType businessType = BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4ExtendFunc, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(blackAdultSign)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(username)
                    .setTimestamp(timestamp)
                    .setExt(dashen.optJSONObject("extra"))
                    .build();
            GLIdentifySdk.startIdentify(myCtx, identifyData, buildIdentifyUI(),
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(final int ret, final boolean pass, String info) {
                            UniSdkUtils.i(TAG, "onResult: " + ret + ", " + pass + ", " + info);
                            // Only the time is refreshed here, not preGlsToken, so the skip window
                            // applies only to a game-login-success with the token stored earlier.
                            preGlsCbTime = System.currentTimeMillis();
                            // update JF status
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        // update JF status for game
                                        callback2Game("ntExtendFunc");
                                        // whitelist
                                        if (pass) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            aiDetect4ExtendFuncFail(e.getMessage());
        }
    }

    /**
     * The context is cast to Activity, so it must be one. The failure reaches the game as
     * {"methodId":"startIdentifyFail","errorMessage":...} on the UI thread.
     */
    private void aiDetect4ExtendFuncFail(final String errorMessage) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.putOpt("methodId", "startIdentifyFail");
                    jo.putOpt("errorMessage", errorMessage);
                    extendFuncCall(jo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sdkOnResume() {
        super.sdkOnResume();
        UniSdkUtils.d(TAG, "sdkOnResume");
        // Nothing is scheduled unless the login flow left a fallback pending; the check runs once,
        // 2000 ms after resume.
        if (isWaitingForResult()) {
            UniSdkUtils.d(TAG, "Checking: schedule for checking");
            final Timer timer = new Timer();
            mAlipayNativeResultTimer = timer;
            mAlipayNativeResultTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer has done its one check; cancelling it ends its thread.
                    timer.cancel();
                    mAlipayNativeResultTimer = null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean waitingForResult = isWaitingForResult();
                            UniSdkUtils.d(TAG, "Checking: checking, waiting = " + waitingForResult);
                            if (waitingForResult) {
                                // no result received, fire the fallback callback
                                doResultCallback();
                                setWaitingForResult(null);
                            }
                        }
                    });
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void sdkOnPause() {
        super.sdkOnPause();
        UniSdkUtils.d(TAG, "sdkOnPause");
        // Pausing within the 2 seconds cancels the pending check; the next resume schedules a new
        // one if a result is still awaited.
        if (mAlipayNativeResultTimer != null) {
            UniSdkUtils.d(TAG, "Checking: scheduled checking cancelled");
            mAlipayNativeResultTimer.cancel();
            mAlipayNativeResultTimer = null;
        }
    }

    /**
     * Volatile, because it is set and read from the main thread, the identify callback and the
     * timer path. A non-null value means a login detection is still waiting for its result.
     */
    private volatile Runnable mCallbackRunnable;
    /**
     * Holds only the single pending resume check; it is cleared when that check fires or when a
     * pause cancels it.
     */
    private volatile Timer mAlipayNativeResultTimer;

    private boolean isWaitingForResult() {
        return mCallbackRunnable != null;
    }

    private void doResultCallback() {
        UniSdkUtils.d(TAG, "Checking: doResultCallback");
        if (mCallbackRunnable != null) {
            mCallbackRunnable.run();
        }
    }

    private void setWaitingForResult(Runnable callbackRunnable) {
        UniSdkUtils.d(TAG, "Checking: setWaitingForResult = " + callbackRunnable);
        mCallbackRunnable = callbackRunnable;
    }

    /**
     * The scene is read afresh from the AI_GLDT_ALL JSON property on each call. With {"scene":1}
     * the login flows are skipped and orders use PAY_LIMIT; with {"scene":3} orders are skipped
     * and logins use LOGIN_LIMIT. A missing or unparsable value gives 0, which, like 2, restricts
     * nothing here.
     */
    private static class Scene {
        public static final int LOGIN_AND_PAY_0 = 0;
        public static final int ONLY_PAY = 1;
        public static final int LOGIN_AND_PAY_2 = 2;
        public static final int ONLY_LOGIN = 3;

        public static boolean isOnlyLogin() {
            return ONLY_LOGIN == getCurrentScene();
        }

        public static boolean isOnlyPay() {
            return ONLY_PAY == getCurrentScene();
        }

        public static int getCurrentScene() {
            String aiGldtAll = SdkMgr.getInst().getPropStr("AI_GLDT_ALL");
            try {
                JSONObject jo = new JSONObject(aiGldtAll);
                return jo.optInt("scene", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Receives the status-refresh outcome; true only when the server returned code 200.
     */
    interface Callback {
        void done(boolean success);
    }

    /**
     * POSTs the game id, sdk uid, login channel and client login sn to the refresh endpoint, then
     * calls the callback once with the outcome. If the URL or log key is empty, it calls back
     * false at once without a request.
     */
    private void refreshJfStatus(final Callback callback) {
        String jfUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(jfUrl) || TextUtils.isEmpty(jfLogKey)) {
            UniSdkUtils.e(TAG, "invalid gas3Url or jf log key");
            if (callback != null) {
                callback.done(false);
            }
            return;
        }
        // A base "a/b" becomes "a/b/refresh_realname_status", and "a/b/" becomes the same, so the
        // slash is never doubled.
        jfUrl = jfUrl + (jfUrl.endsWith("/") ? "refresh_realname_status" : "/refresh_realname_status");
        try {
            final JSONObject bypass = new JSONObject();
            bypass.putOpt("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            bypass.putOpt("sdkuid", SdkMgr.getInst().getPropStr("UIN"));
            bypass.putOpt("login_channel", SdkMgr.getInst().getChannel());
            bypass.putOpt("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
            String sessionJson = bypass.toString();
            final HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
            queueItem.method = "POST";
            queueItem.url = jfUrl;
            // The item is sent synchronously with no retries, using headers signed by
            // AiDetectUtils over the exact body string.
            queueItem.bSync = true;
            queueItem.leftRetry = 0;
            queueItem.setBody(sessionJson);
            queueItem.transParam = "refreshJfStatus";
            HashMap<String, String> header = new HashMap<>();
            AiDetectUtils.addJFGasSign(queueItem, sessionJson, header, jfLogKey);
            queueItem.setHeaders(header);
            queueItem.callback = new HTTPCallback() {
                @Override
                public boolean processResult(String httpResult, String error) {
                    UniSdkUtils.i(TAG, "processResult: " + httpResult + "\n" + error);
                    int code = -1;
                    int subcode = -1;
                    final JSONObject errorLog = new JSONObject();
                    try {
                        errorLog.putOpt("step", "aidetect-api-refresh_realname_status");
                        errorLog.putOpt("request", bypass);
                        errorLog.putOpt("response", httpResult);
                        JSONObject resultObj = new JSONObject(httpResult);
                        code = resultObj.optInt("code", -1);
                        subcode = resultObj.optInt("subcode", -1);
                        errorLog.putOpt("response", resultObj);
                    } catch (Exception e) {
                    } finally {
                        // This runs in finally so the callback fires even when the response is not
                        // JSON. In that case code stays -1 and done receives false.
                        if (callback != null) {
                            callback.done(code == 200);
                        }
                    }
                    // The request, the response and the code/subcode pair are logged after the
                    // callback, and -1 marks a value that could not be read.
                    saveServerApi(queueItem.url, new String[]{
                            "code", String.valueOf(code),
                            "subcode", String.valueOf(subcode)
                    }, AiDetectUtils.json2Map(errorLog));
                    return false;
                }
            };
            // The request goes through the "PAY" HTTP queue.
            HTTPQueue.getInstance("PAY").addItem(queueItem);
        } catch (Exception e) {
        }
    }

    /**
     * Tells the game which stage just refreshed its status, as
     * {"methodId":"aiDetectRefresh","stage":...} on the UI thread; the context must be an
     * Activity.
     */
    private void callback2Game(final String stage) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.putOpt("methodId", "aiDetectRefresh");
                    obj.putOpt("stage", stage);
                    extendFuncCall(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null map is ignored. When the count module is disabled, the map is written as JSON through
     * the base class log; otherwise it goes to AiDetectUtils.
     */
    private void saveClientLog(Map<String, Object> ailogMap) {
        if (ailogMap == null) {
            return;
        }
        if (AiDetectUtils.isMCountDisabled()) {
            super.saveClientLog(null, new JSONObject(ailogMap).toString());
        } else {
            AiDetectUtils.saveClientLog(myCtx, ailogMap);
        }
    }

    private void saveServerApi(String url, Object[] keyVal, Map<String, Object> ailogMap) {
        // With the count module disabled, only the map is logged and the URL and key/value pairs
        // are dropped; a null map then logs nothing.
        if (AiDetectUtils.isMCountDisabled()) {
            if (ailogMap == null) {
                return;
            }
            super.saveClientLog(null, new JSONObject(ailogMap).toString());
        } else {
            AiDetectUtils.saveServerApi(myCtx, url, keyVal, ailogMap);
        }
    }

}
