/*
 * Gives each SDK a context, a string property map and do-nothing defaults for the lifecycle and
 * optional calls. Login, account and version methods stay abstract. Ints and features live as
 * strings in the same synchronized map, so getPropInt parses on every read. Requests arrive
 * through extendFunc, and replies leave through extendFuncCall, which needs SdkMgr's single
 * instance.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every UniSDK SDK: the main SDK (SdkMgr) and the plug-ins that it creates. Each SDK keeps
 * its own properties; a feature is a property whose int value is not 0, so setFeature and
 * setPropInt set the same thing. Replies go to the game's listener through extendFuncCall.
 */
public abstract class SdkBase {
    /**
     * Set at construction; SdkMgr gives every plug-in the same context it was created with.
     */
    protected Context myCtx;
    /**
     * Synchronized so properties can be read and written from several threads; every value is kept
     * as text.
     */
    private final Map<String, String> props = Collections.synchronizedMap(new HashMap<String, String>());

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo info);

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public void exit() {
    }

    /** True when the SDK shows its own exit view. */
    public boolean openExitView() {
        return false;
    }

    public void setFloatBtnVisible(boolean visible) {
    }

    public void setDebugMode(boolean debug) {
        // A static flag, so a call on any SDK changes it for all of them.
        UniSdkUtils.isDebug = debug;
    }

    /** A JSON request of the game; each SDK picks the ones for its channel or methodId. */
    public void extendFunc(String json) {
    }

    /** A request with extra arguments (such as an OrderInfo); by default the JSON alone. */
    public void extendFunc(String json, Object... args) {
        // The default drops args; an SDK that needs them must override this form.
        extendFunc(json);
    }

    /** Hands a reply JSON to the game's listener. */
    public void extendFuncCall(String json) {
        // Null before SdkMgr.init has run; then the reply is dropped, just as it is when the game
        // gave no listener.
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null && mgr.listener != null) {
            mgr.listener.onExtendFuncCall(json);
        }
    }

    public void share(ShareInfo info) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The game's config; an SDK takes the keys it reads with doConfigVal. */
    protected void doSepcialConfigVal(JSONObject json) {
    }

    protected void doConfigVal(JSONObject json, String key) {
        // A key absent from the config leaves the property as it was. A present key is stored as
        // optString gives it, so numbers and booleans become their text.
        if (json != null && json.has(key)) {
            setPropStr(key, json.optString(key));
        }
    }

    /** Hands the fields of a JSON object to the client-log agent. */
    public void saveClientLog(OrderInfo info, String json) {
        Map<String, Object> fields = new HashMap<>();
        try {
            // Each top-level field becomes one entry, and nested objects or arrays go in as
            // JSONObject or JSONArray values. Bad JSON is logged and nothing is saved.
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, obj.get(key));
            }
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK", "saveClientLog: " + e.getMessage());
            return;
        }
        ClientLogAgent.getInst().saveClientLog(myCtx, fields);
    }

    public boolean hasLogin() {
        // Logged in means a non-empty UIN property; both null and "" mean logged out.
        return !TextUtils.isEmpty(getPropStr("UIN"));
    }

    public void setFeature(String key, boolean on) {
        // Stored as "1" or "0", so getPropInt(key, 0) reads the same value.
        setPropInt(key, on ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        // Any non-zero int counts, so setPropInt(key, 2) also turns a feature on; a missing or
        // non-numeric value counts as off.
        return getPropInt(key, 0) != 0;
    }

    public String getPropStr(String key) {
        return getPropStr(key, null);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value != null ? value : defaultValue;
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            // parseInt throws NumberFormatException for null as well, so a missing key also gives
            // defaultValue. Example: "12" gives 12, while "abc" or no entry gives defaultValue.
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }
}
