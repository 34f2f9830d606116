/*
 * Provides a "download" channel with no login, payment or order handling; its account and order
 * overrides are empty or return null. init reports success at once and then calls
 * DownFileReader.copy with the SDK context. extendFunc forwards only the "testOrbitV3" method to
 * DownFileReader.show.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {
    public SdkDownload(Context ctx) {
        super(ctx);
        // Both features are switched on for every instance at construction, before init runs.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // The listener gets finishInit(0) before DownFileReader.copy runs, so it never waits on
        // that call.
        if(listener != null) {
            listener.finishInit(0);
        }
        DownFileReader.copy(myCtx);
    }

    @Override
    public String getSDKVersion() {
        return "3.6.6";
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the same string as getSDKVersion.
        return getSDKVersion();
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {

    }

    @Override
    public void extendFunc(String msg) {
        try {
            // Expects a JSON object such as {"methodId":"testOrbitV3"}; other ids are ignored, and
            // malformed JSON is caught and only printed.
            JSONObject data = new JSONObject(msg);
            String methodId = data.optString("methodId");
            if (TextUtils.equals(methodId, "testOrbitV3")) {
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo oInfo) {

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
        return "download";
    }

    @Override
    public void openManager() {

    }
}
