/*
 * Decides from SDK properties and the login JSON whether the AAS entry should be triggered, and
 * supplies the channel checks, request signing and argument packing used alongside it.
 * shouldCheckEnter and shouldClientEnter share the same first two gates: a cloud-game client
 * without its AAS switch, and a MuMu device on a third-party channel. They differ only in the
 * default: the check variant triggers unless AAS v3 says no, while the client variant triggers
 * only when v3 says yes. The v3 decision reads a Base64-encoded login JSON stored in the
 * UNISDK_LOGIN_JSON property.
 */
package com.netease.ntunisdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelAASUtils {
    private static final String V3 = "v3";
    private static final String JF_LOGIN_AAS_VERSION = "JF_LOGIN_AAS_VERSION";
    private static final String SELF_AAS_CHANNEL = "self_aas_channel";
    private static final String DASHEN = "dashen";
    private static final String BLACK_ADULT_SIGN = "black_adult_sign";
    private static final String SOURCE_NETEASE = "1";
    private static final String SOURCE_DASHEN = "2";

    private static final String CLOUD_GAME = "CLOUD_GAME";
    private static final String CLOUD_GAME_CLIENT_AAS = "CLOUD_GAME_CLIENT_AAS";

    /**
     * Example: JF_LOGIN_AAS_VERSION "v2" on an ordinary device passes both early gates,
     * isAasVersionV3 is false and the result is true.
     */
    public static boolean shouldCheckEnter() {
        if (isCloudGameClient() && !isCloudGameClientAAS()) {
            return false;
        }

        if (isMuMuThirdChannel()) {
            return true;
        }

        // 3.0版本且不需要3.0的触发逻辑时，不触发
        if (isAasVersionV3() && !needAasEnterInV3()) {
            return false;
        }
        return true;
    }

    public static boolean shouldClientEnter() {
        boolean flag = shouldClientEnterImpl();
        UniSdkUtils.d("UniSDK SdkChannelAAS", "shouldClientEnter: "+ flag);
        return flag;
    }
    /**
     * With the same "v2" setup this returns false; the two entry checks disagree only when the
     * version is not v3.
     */
    private static boolean shouldClientEnterImpl() {
        if (isCloudGameClient() && !isCloudGameClientAAS()) {
            return false;
        }

        if (isMuMuThirdChannel()) {
            return true;
        }

        // 必须是3.0版本且满足3.0的触发逻辑
        return isAasVersionV3() && needAasEnterInV3();
    }

    /**
     * 是否为3.0版本的 AAS
     */
    private static boolean isAasVersionV3() {
        // Exact, case-sensitive match; an unset property reads as "" and counts as not v3.
        String aasVersion = SdkMgr.getInst().getPropStr(JF_LOGIN_AAS_VERSION, "");
        boolean flag = V3.equals(aasVersion);
        UniSdkUtils.d("UniSDK SdkChannelAAS", "isAasVersionV3 = " + flag);
        return flag;
    }

    /**
     * AAS V3 版本逻辑，需要AAS降级校验
     */
    private static boolean needAasEnterInV3() {
        // No usable login JSON means no v3 trigger.
        JSONObject loginInfoFromAppRes = getUniSDKLoginJson();
        if (loginInfoFromAppRes == null) {
            return false;
        }

        boolean selfAasChannel = loginInfoFromAppRes.optBoolean(SELF_AAS_CHANNEL, false);
        JSONObject dashenJson = loginInfoFromAppRes.optJSONObject(DASHEN);
        // 只有大神需要黑名单判断

        String blackSign = null;
        if (dashenJson != null) {
            blackSign = dashenJson.optString(BLACK_ADULT_SIGN);
        }
        UniSdkUtils.d("UniSDK SdkChannelAAS", String.format("selfAasChannel: %s, blackAdultSign: %s", selfAasChannel, blackSign));

        // Triggers for any channel that does not run its own AAS, or when the dashen object
        // carries a non-empty black_adult_sign. optString yields an empty string for a missing
        // key, so self_aas_channel true with no sign gives false.
        return !selfAasChannel || !TextUtils.isEmpty(blackSign);
    }

    private static boolean isMuMuThirdChannel() {
        // All three must hold: the device property is "1", the SDK manager's runtime class is
        // SdkNetease by exact name, and the channel is third-party.
        boolean mumuDevice = "1".equals(SdkMgr.getInst().getPropStr("IS_DEVICE_NETEASE_MUMU", "0"));
        boolean loginManager = "com.netease.ntunisdk.SdkNetease".equals(SdkMgr.getInst().getClass().getName());
        boolean is3rdChannel = is3rdLoginChannel();
        UniSdkUtils.d("UniSDK SdkChannelAAS", "isMuMuThirdChannel: " + mumuDevice +", "+ loginManager +", "+ is3rdChannel);
        return mumuDevice && loginManager && is3rdChannel;
    }

    /**
     * An empty channel counts as Netease, because is3rdLoginChannel rejects it.
     */
    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    public static boolean is3rdLoginChannel() {
        String loginType = SdkMgr.getInst().getChannel();
        return is3rdLoginChannel(loginType);
    }

    public static boolean is3rdLoginChannel(String loginType) {
        // Null or empty, "netease" and "external_netease" are not third-party; any other non-empty
        // string is.
        return !TextUtils.isEmpty(loginType) && !"netease".equals(loginType) && !"external_netease".equals(loginType);
    }

    public static JSONObject getUniSDKLoginJson() {
        String uniSdkLoginStr = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(uniSdkLoginStr)) {
            return null;
        }

        try {
            // The property holds Base64 text, decoded with the platform default charset. A decode
            // error or malformed JSON is logged and yields null, as does an empty property or an
            // empty decoded string.
            String jsonStr = new String(Base64.decode(
                    uniSdkLoginStr, Base64.DEFAULT), Charset.defaultCharset());
            if (!TextUtils.isEmpty(jsonStr)) {
                return new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK SdkChannelAAS", "getUniSDKLoginJson exception: " + e.getMessage());
        }
        return null;
    }

    public static boolean isCloudGameClient() {
        String cloudGame = SdkMgr.getInst().getPropStr(CLOUD_GAME);
        // Both "1" and "2" mark a cloud-game client and are treated the same here.
        return "1".equals(cloudGame) || "2".equals(cloudGame);
    }

    public static boolean isCloudGameClientAAS() {
        return "1".equals(SdkMgr.getInst().getPropStr(CLOUD_GAME_CLIENT_AAS));
    }

    /**
     * Same rule as AiDetectUtils.isSupportXGasNonceSign: base version 1.8.5 or the
     * interface-protection feature.
     */
    public static boolean isSupportXGasNonceSign() {
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * Unlike the AiDetectUtils variant, this takes method and url directly and passes true as the
     * last flag to addSecureHeader; the fallback still writes an HMAC-SHA256 of the sign source,
     * keyed by jfAdid, to X-Client-Sign.
     */
    public static void addJFGasSign(Map<String, String> header, String jfAdid, String method, String url, String body) throws Exception {
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(header, jfAdid, method, url, body, true);
        } else {
            String sign = Crypto.getSignSrc(method, url, body);
            String signature = Crypto.hmacSHA256Signature(jfAdid, sign);
            header.put("X-Client-Sign", signature);
        }
    }

    /**
     * Reads args as alternating key and value, e.g. {"a", 1, "b", 2} becomes {a=1, b=2}. An odd
     * length such as {"a", 1, "b"}, or null, gives an empty map; a pair whose key is not a String
     * is skipped, and a repeated key keeps its last value.
     */
    public static Map<String, Object> stringArgs2Map(Object[] args) {
        Map<String, Object> ret = new HashMap<>();
        if (args == null || args.length %2 != 0) {
            return ret;
        }

        for (int i = 0; i < args.length; i += 2) {
            if (args[i] instanceof String) {
                String key = (String)args[i];
                Object value = args[i+1];
                ret.put(key, value);
            }
        }
        return ret;
    }
}
