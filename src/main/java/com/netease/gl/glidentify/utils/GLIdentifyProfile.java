/*
 * Static state shared by the check's screens, one check at a time. init stores the application
 * context. Before a check the game sets its data, UI and callback. The getters read the data with
 * null-safe defaults, and onResult delivers the outcome. Each new check overwrites the previous
 * data and callback, while IdentifyUI stays one instance that is refilled through from.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.bean.IdentifyUI;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import org.json.JSONObject;

/**
 * The state of the identity check shared by its screens: the context, the game's data and UI of
 * the current check, its callback and the face library's version.
 */
public class GLIdentifyProfile {

    /** The result of a check: ret 0 with the server's verdict in pass, -1 when no check was made. */
    public interface IdentifyCallBack {
        void onResult(int ret, boolean pass);
    }

    /** A callback that also gets the verdict's message. */
    public abstract static class IdentifyResultExtCallBack implements IdentifyCallBack {
        public abstract void onResult(int ret, boolean pass, String info);

        @Override
        public void onResult(int ret, boolean pass) {
            // Two-argument calls reach the three-argument form with a null message, so subclasses
            // implement only that one.
            onResult(ret, pass, null);
        }
    }

    private static Context context;
    private static IdentifyData identifyData;
    /**
     * One instance for the process; getIdentifyUI always returns it, and its fields reflect the
     * latest setIdentifyUI.
     */
    private static final IdentifyUI identifyUI = new IdentifyUI();
    private static IdentifyCallBack callBack;
    private static String sdkVersion;

    public static void init(Context ctx) {
        // Keeping the application context rather than the given one means the static field never
        // holds an activity alive.
        context = ctx.getApplicationContext();
        ScreenUtil.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static void setIdentifyData(IdentifyData data) {
        identifyData = data;
    }

    /** The UI is copied, so a null one clears the last check's. */
    public static void setIdentifyUI(IdentifyUI ui) {
        identifyUI.from(ui);
    }

    public static IdentifyUI getIdentifyUI() {
        return identifyUI;
    }

    public static void setCallBack(IdentifyCallBack identifyCallBack) {
        callBack = identifyCallBack;
    }

    /** Hands the result of the check to the game's callback. */
    public static void onResult(int ret, boolean pass, String info) {
        // Checked first because an IdentifyResultExtCallBack is also an IdentifyCallBack. The
        // extended form receives info, while a plain callback does not get it. With no callback
        // set, the result is dropped.
        if (callBack instanceof IdentifyResultExtCallBack) {
            ((IdentifyResultExtCallBack) callBack).onResult(ret, pass, info);
        } else if (callBack != null) {
            callBack.onResult(ret, pass);
        }
    }

    public static void setSDKVersion(String version) {
        sdkVersion = version;
    }

    public static String getSDKVersion() {
        return sdkVersion;
    }

    public static String getToken() {
        // These getters give null, or 0 for the time, when no data was set, so callers may use
        // them before setIdentifyData.
        return identifyData == null ? null : identifyData.getToken();
    }

    /** The game's token, sent with every request of the check. */
    public static String getSDKToken() {
        return getToken();
    }

    public static long getTimestamp() {
        return identifyData == null ? 0 : identifyData.getTimestamp();
    }

    public static String getAppKey() {
        return identifyData == null ? null : identifyData.getAppKey();
    }

    public static String getChannel() {
        return identifyData == null ? null : identifyData.getChannel();
    }

    public static String getAccount() {
        return identifyData == null ? null : identifyData.getAccount();
    }

    public static BusinessType getBusinessType() {
        return identifyData == null ? null : identifyData.getBusinessType();
    }

    public static Source getSource() {
        return identifyData == null ? null : identifyData.getSource();
    }

    public static JSONObject getExt() {
        return identifyData == null ? null : identifyData.getExt();
    }
}
