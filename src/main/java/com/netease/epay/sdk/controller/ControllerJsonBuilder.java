/*
 * Static factories that pack each flow's arguments into a JSONObject under fixed key names, all
 * through the private varargs helper json. A flow's controller reads these keys back with opt
 * calls, so a key renamed here must be renamed there too.
 */
package com.netease.epay.sdk.controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the route json of each flow; the flow's controller reads the same keys.
 */
public class ControllerJsonBuilder {

    /**
     * keyValues must alternate a String key and its value, e.g. ("type", 2, "uuid", id).
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // JSONObject.put with a null value removes the key instead of storing it. So a
                // null uuid, bankId or mobile leaves the key absent, and the controller's opt call
                // returns its default.
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject getSetPwdJson(boolean isNeedReturnPwd, boolean isResetPwd) {
        // The short form passes uuid null, which drops that key, and scene 0.
        return getSetPwdJson(isNeedReturnPwd, isResetPwd, null, 0);
    }

    public static JSONObject getSetPwdJson(boolean isNeedReturnPwd, boolean isResetPwd, String uuid, int scene) {
        return json("isNeedReturnPwd", isNeedReturnPwd, "isResetPwd", isResetPwd, "uuid", uuid, "scene", scene);
    }

    public static JSONObject getResetPwdJson(boolean isFromPay, int type) {
        return json("isFromPay", isFromPay, "type", type);
    }

    public static JSONObject getVerifyPwdJson(int verifyType, int validateType, String uuid) {
        return json("verifyType", verifyType, "validateType", validateType, "uuid", uuid);
    }

    public static JSONObject getFingerJson(int type, boolean flag, String uuid) {
        return json("type", type, "flag", flag, "uuid", uuid);
    }

    public static JSONObject getDepositWithdrawJson(boolean isFromWallet) {
        return json("isFromWallet", isFromWallet);
    }

    public static JSONObject getCardJson(boolean isFromPay, int type, Boolean isNeedSetPwd) {
        // isNeedSetPwd is a boxed Boolean, so passing null leaves the key out and the controller
        // can tell "not given" from false.
        return json("isFromPay", isFromPay, "type", type, "isNeedSetPwd", isNeedSetPwd);
    }

    public static JSONObject getAddCardCtrlJson(boolean isFromPay, String uuid, String bankId) {
        return json("isFromPay", isFromPay, "uuid", uuid, "bankId", bankId);
    }

    public static JSONObject getSMSJson(String mobile, String quickPayId, boolean isVoice, String businessType) {
        return json("mobile", mobile, "quickPayId", quickPayId, "isVoice", isVoice, "businessType", businessType);
    }

    public static JSONObject getFaceJson(String scene, String uuid) {
        return json("scene", scene, "uuid", uuid);
    }

    public static JSONObject getRsaJson(int type, String serialNo, String signData, String uuid) {
        return json("type", type, "serialNo", serialNo, "signData", signData, "uuid", uuid);
    }

    public static JSONObject getCloseRiskJson(int type) {
        return json("type", type);
    }

    public static JSONObject getUrsVerifyPwdJson(String accountId, String pwd) {
        return json("accountId", accountId, "pwd", pwd);
    }
}
