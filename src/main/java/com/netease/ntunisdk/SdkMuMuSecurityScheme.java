/*
 * Detects the emulator build and exposes host functions to the game through the generic extendFunc
 * channel. At init it compares Build.ID with two fixed ids and publishes the results as the SdkMgr
 * props MUMU and MUMU_ON_ARM ("1" or "0"). extendFunc filters requests by channel and then
 * dispatches four method ids. Each of those handlers calls a static method of
 * com.mumu.nemuinit.NemuInitManager by reflection, so the code still loads and runs when that
 * class is absent. Each handler answers on the same JSON object via extendFuncCall. Success
 * carries ExtendCode.SUCCESS plus "ret". A reflection failure carries respCode 10000, the
 * exception message as respMsg, and a placeholder ret. Login, payment and session hooks do
 * nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class SdkMuMuSecurityScheme extends SdkBase {

    private static final String CHANNEL = "mumu_security";
    private static final String VERSION = "1.0.2";
    private static final String TAG = "SdkMuMuSecurityScheme";

    public SdkMuMuSecurityScheme(Context _ctx) {
        super(_ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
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
        return VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "Build.ID is " + Build.ID);

        // Both props are written on every init, so readers see "0" rather than a missing prop on
        // other devices.
        if ("X639KT".equals(Build.ID)) {
            SdkMgr.getInst().setPropStr("MUMU", "1");
        } else {
            SdkMgr.getInst().setPropStr("MUMU", "0");
        }

        if ("W528JS".equals(Build.ID)) {
            SdkMgr.getInst().setPropStr("MUMU_ON_ARM", "1");
        } else {
            SdkMgr.getInst().setPropStr("MUMU_ON_ARM", "0");
        }

        // Called only after both props are set, so the listener can already read them.
        listener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public void checkOrder(OrderInfo info) {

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
    public void logout() {

    }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit.exitApp:");
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.sdkOnActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void extendFunc(String huagameInfoJson) {
        // Parse failures are only logged; no reply is sent for malformed JSON.
        UniSdkUtils.i(TAG, "extendFunc json = " + huagameInfoJson);

        try {
            JSONObject jsonObject = new JSONObject(huagameInfoJson);
            String channel = jsonObject.optString("channel");
            /**
             * 若传入了channel字段，优先使用；若没有传入，则全渠道转发；
             */
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            String methodId = jsonObject.optString("methodId");
            // Unlike an unknown method id, a missing one gets a NO_EXIST_METHOD reply even when
            // the request was broadcast to all channels.
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w(TAG, "extendFunc: methodId is not exist");
                ExtendCode.formatResult(jsonObject, ExtendCode.NO_EXIST_METHOD);
                extendFuncCall(jsonObject.toString());
                return;
            }

            if ("getEmulatorStates".equalsIgnoreCase(methodId)) {
                getEmulatorStates(jsonObject);
                return;
            }

            if ("setEmulatorState".equalsIgnoreCase(methodId)) {
                setEmulatorState(jsonObject);
                return;
            }

            if ("callHostFunc".equalsIgnoreCase(methodId)) {
                callHostFunc(jsonObject);
                return;
            }

            if ("getHostDeviceInfo".equalsIgnoreCase(methodId)) {
                getHostDeviceInfo(jsonObject);
                return;
            }

            //若单渠道转发或者methodID不存在，需要业务进行处理；
            if (!TextUtils.isEmpty(channel)) {
                ExtendCode.formatResult(jsonObject, ExtendCode.NO_EXIST_METHOD);
                extendFuncCall(jsonObject.toString());
            }

        } catch (Exception e) {
            UniSdkUtils.w(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    /**
     * Calls the host's static no-argument getEmulatorStates, hence invoke(null), and casts the
     * result to String; a non-String result lands in the generic catch. The return after the
     * success reply keeps the error reply below from also being sent.
     */
    private void getEmulatorStates(JSONObject jsonObject) {
        String errMsg = "";
        try {
            Class nemuInitManager = Class.forName("com.mumu.nemuinit.NemuInitManager");
            String ret = (String) (nemuInitManager.getMethod("getEmulatorStates")).invoke(null);

            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
            // putOpt skips a null value, so a null host result leaves "ret" absent instead of
            // writing null.
            jsonObject.putOpt("ret", ret);
            extendFuncCall(jsonObject.toString());
            return;
        } catch (ClassNotFoundException e) {
            UniSdkUtils.w(TAG, "ClassNotFoundException, e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (NoSuchMethodException e) {
            UniSdkUtils.w(TAG, "NoSuchMethodException, e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (InvocationTargetException e) {
            UniSdkUtils.w(TAG, "InvocationTargetException , e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (IllegalAccessException e) {
            UniSdkUtils.w(TAG, "IllegalAccessException , e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "Exception , e: " + e.getMessage());
            errMsg = e.getMessage();
        }

        // Wrapped separately because put can throw JSONException. If errMsg is null, as is typical
        // for an InvocationTargetException, org.json's put removes respMsg rather than storing
        // null.
        try {
            jsonObject.put("respCode", 10000);
            jsonObject.put("respMsg", errMsg);
            jsonObject.putOpt("ret", "");
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Accepts only operation "operationSynchronizer" or "operationRecord" with action 0 or 1;
     * anything else gets PARAM_ERROR and ret -1 without touching the host. optInt returns 0 for a
     * missing action, so {"operation":"operationRecord"} passes as action 0.
     */
    private void setEmulatorState(JSONObject jsonObject) {
        try {
            String operation = jsonObject.optString("operation");
            int action = jsonObject.optInt("action");

            if ((("operationSynchronizer".equals(operation)) || ("operationRecord".equals(operation)))
                    && (action == 0 || action == 1)) {
                String errMsg = "";
                try {
                    Class nemuInitManager = Class.forName( "com.mumu.nemuinit.NemuInitManager");
                    // int.class matches a primitive int parameter, and invoke boxes action to fit
                    // it.
                    Object retObj = (nemuInitManager.getMethod("setEmulatorState",
                            String.class, int.class)).invoke(null, operation, action);

                    ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                    // The host's return value is unboxed from Integer; a null return throws and is
                    // reported through the generic catch.
                    jsonObject.put("ret", ((Integer) retObj).intValue());
                    extendFuncCall(jsonObject.toString());
                    return;
                } catch (ClassNotFoundException e) {
                    UniSdkUtils.w(TAG, "ClassNotFoundException, e: " + e.getMessage());
                    errMsg = e.getMessage();
                } catch (NoSuchMethodException e) {
                    UniSdkUtils.w(TAG, "NoSuchMethodException, e: " + e.getMessage());
                    errMsg = e.getMessage();
                } catch (InvocationTargetException e) {
                    UniSdkUtils.w(TAG, "InvocationTargetException , e: " + e.getMessage());
                    errMsg = e.getMessage();
                } catch (IllegalAccessException e) {
                    UniSdkUtils.w(TAG, "IllegalAccessException , e: " + e.getMessage());
                    errMsg = e.getMessage();
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "Exception , e: " + e.getMessage());
                    errMsg = e.getMessage();
                }

                // Same error shape as the other handlers, but ret is -1 to match the integer
                // result of a successful call.
                jsonObject.put("respCode", 10000);
                jsonObject.put("respMsg", errMsg);
                jsonObject.putOpt("ret", -1);
                extendFuncCall(jsonObject.toString());

                return;
            } else {
                ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
                jsonObject.put("ret", -1);
                extendFuncCall(jsonObject.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Passes domain, func and params straight through to the host's callHost. optString turns
     * missing keys into "" rather than null, so the host always receives three strings. The outer
     * try only catches JSONException from the error-reply puts and logs it.
     */
    private void callHostFunc(JSONObject jsonObject) {
        try {
            String domain = jsonObject.optString("domain");
            String func = jsonObject.optString("func");
            String param = jsonObject.optString("params");

            String errMsg = "";
            try {
                Class nemuInitManager = Class.forName("com.mumu.nemuinit.NemuInitManager");
                String ret = (String) (nemuInitManager.getMethod("callHost",
                        String.class, String.class, String.class)).invoke(null, domain, func, param);

                ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                // Unlike putOpt, put with a null result removes any existing "ret" key; either way
                // "ret" is absent when the host returns null.
                jsonObject.put("ret", ret);
                extendFuncCall(jsonObject.toString());

                return;
            } catch (ClassNotFoundException e) {
                UniSdkUtils.w(TAG, "ClassNotFoundException, e: " + e.getMessage());
                errMsg = e.getMessage();
            } catch (NoSuchMethodException e) {
                UniSdkUtils.w(TAG, "NoSuchMethodException, e: " + e.getMessage());
                errMsg = e.getMessage();
            } catch (InvocationTargetException e) {
                UniSdkUtils.w(TAG, "InvocationTargetException , e: " + e.getMessage());
                errMsg = e.getMessage();
            } catch (IllegalAccessException e) {
                UniSdkUtils.w(TAG, "IllegalAccessException , e: " + e.getMessage());
                errMsg = e.getMessage();
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "Exception , e: " + e.getMessage());
                errMsg = e.getMessage();
            }

            jsonObject.put("respCode", 10000);
            jsonObject.put("respMsg", errMsg);
            jsonObject.putOpt("ret", "");
            extendFuncCall(jsonObject.toString());

        } catch (Exception e) {
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Same pattern as getEmulatorStates, using the host's static no-argument getHostDeviceInfo: a
     * String result on success, or respCode 10000 with an empty ret on any failure.
     */
    private void getHostDeviceInfo(JSONObject jsonObject) {
        String errMsg = "";
        try {
            Class nemuInitManager = Class.forName("com.mumu.nemuinit.NemuInitManager");
            String ret = (String) (nemuInitManager.getMethod("getHostDeviceInfo")).invoke(null);

            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
            jsonObject.putOpt("ret", ret);
            extendFuncCall(jsonObject.toString());

            return;
        } catch (ClassNotFoundException e) {
            UniSdkUtils.w(TAG, "ClassNotFoundException, e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (NoSuchMethodException e) {
            UniSdkUtils.w(TAG, "NoSuchMethodException, e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (InvocationTargetException e) {
            UniSdkUtils.w(TAG, "InvocationTargetException , e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (IllegalAccessException e) {
            UniSdkUtils.w(TAG, "IllegalAccessException , e: " + e.getMessage());
            errMsg = e.getMessage();
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "Exception , e: " + e.getMessage());
            errMsg = e.getMessage();
        }

        // Kept in its own try for the same JSONException reason as in getEmulatorStates.
        try {
            jsonObject.put("respCode", 10000);
            jsonObject.put("respMsg", errMsg);
            jsonObject.putOpt("ret", "");
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void sdkOnPause() {
        super.sdkOnPause();

    }
}
