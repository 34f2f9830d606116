/*
 * Process-wide static state that the flows and screens read and write. Nothing here resets it, so
 * each value stays until a flow overwrites it. The exit helper forwards to ExitUtil.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Data shared by the screens of the running flows; the flows fill it from the server's answers.
 */
public class BaseData {
    public static String userName;
    public static String accountMobile;
    public static boolean hasShortPwd;
    /** Real-name state of the account; null while unknown. */
    public static Boolean realName;
    public static String payType;
    public static BigDecimal orderAmount;
    public static String payAdditionalInfo;
    public static String queryCardGuideUrl;
    /**
     * Starts as an empty string rather than null, so getSerivcePhone gives "" until a flow assigns
     * a number.
     */
    public static String servicePhone = "";
    public static IdentityData.IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;
    public static FrontConfigMap frontConfigMap;
    /** The epay server's RSA public key (Base64 X.509), given in the route json as "pk". */
    public static String pk;
    /** Values added to every tracking event. */
    public static final Map<String, String> dataEventInfo = new HashMap<>();

    public static boolean isRealName() {
        // Collapses the three states to a boolean: both null (unknown) and false give false.
        return realName != null && realName;
    }

    public static String getSerivcePhone() {
        return servicePhone;
    }

    public static String getPK() {
        return pk;
    }

    public static void setDataEventInfo(String key, String value) {
        dataEventInfo.put(key, value);
    }

    /** Ends the whole SDK with a failure. */
    public static void callExit(String code, String msg) {
        ExitUtil.failCallback(code, msg);
    }

    /** Texts the server configures for some screens. */
    public static class FrontConfigMap {
        public String CONFIRM_ID_KEY;
        public String FORGET_SHORT_PWD_KEY;
    }
}
