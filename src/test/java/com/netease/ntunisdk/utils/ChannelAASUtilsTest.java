/*
 * Checks ChannelAASUtils decisions that follow SdkMgr props. The entry checks depend on
 * JF_LOGIN_AAS_VERSION, the base64 login JSON and CLOUD_GAME. The channel helpers and
 * stringArgs2Map are covered too. Last, the X-Client-Sign header made by addJFGasSign is checked
 * with and without interface protection, where a nonce and timestamp join the signed string.
 */
package com.netease.ntunisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelAASUtilsTest {

    private static SdkMgr sdk() throws Exception {
        // Each test starts a fresh SdkMgr with empty config and no plugins, so props set in one
        // test start unset in the next.
        return SdkMgr.init(RuntimeEnvironment.getApplication(), new JSONObject(), new Replies());
    }

    private static String b64(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    @Test
    public void entryFollowsTheAasVersionLoginJsonAndCloudGame() throws Exception {
        SdkMgr mgr = sdk();
        // With no props set, the check entry is on and the client entry off.
        assertTrue(ChannelAASUtils.shouldCheckEnter());
        assertFalse(ChannelAASUtils.shouldClientEnter());

        mgr.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        // With v3 and self_aas_channel alone, both entries are off; adding dashen.black_adult_sign
        // "1" turns both on.
        mgr.setPropStr("UNISDK_LOGIN_JSON", b64("{\"self_aas_channel\":true}"));
        assertFalse(ChannelAASUtils.shouldCheckEnter());
        assertFalse(ChannelAASUtils.shouldClientEnter());
        mgr.setPropStr("UNISDK_LOGIN_JSON", b64("{\"self_aas_channel\":true,\"dashen\":{\"black_adult_sign\":\"1\"}}"));
        assertTrue(ChannelAASUtils.shouldCheckEnter());
        assertTrue(ChannelAASUtils.shouldClientEnter());

        // CLOUD_GAME "1" turns both entries off even with the login JSON that enabled them.
        mgr.setPropStr("CLOUD_GAME", "1");
        assertFalse(ChannelAASUtils.shouldCheckEnter());
        assertFalse(ChannelAASUtils.shouldClientEnter());

        assertTrue(ChannelAASUtils.isNeteaseChannel());
        assertTrue(ChannelAASUtils.is3rdLoginChannel("huawei"));
        assertFalse(ChannelAASUtils.is3rdLoginChannel("external_netease"));
        // Args are read as key/value pairs: ("a",1), (2,3), ("a",4); the pair keyed by 2 is left
        // out and the later "a" replaces the earlier one, giving {a=4}.
        assertEquals(Collections.singletonMap("a", 4), ChannelAASUtils.stringArgs2Map(new Object[]{"a", 1, 2, 3, "a", 4}));
    }

    @Test
    public void jfGasSignSignsMethodPathAndBodyWithOrWithoutNonce() throws Exception {
        // A fixed known-answer check of the HMAC helper, so the later comparisons only test which
        // string gets signed.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                Crypto.hmacSHA256Signature("key", "The quick brown fox jumps over the lazy dog"));
        SdkMgr mgr = sdk();
        Map<String, String> header = new HashMap<>();
        // The method is upper-cased and the scheme and host dropped, keeping path and query:
        // "post" with this URL and body "{}" is signed as "POST/v1/check?x=1{}".
        ChannelAASUtils.addJFGasSign(header, "key", "post", "https://jf.example/v1/check?x=1", "{}");
        assertEquals(Crypto.hmacSHA256Signature("key", "POST/v1/check?x=1{}"), header.get("X-Client-Sign"));

        // With the feature on, X-Gas-Nonce and X-Gas-Timestamp headers are added and appended, in
        // that order, after the body in the signed string.
        mgr.setFeature("FEATURE_HAS_INTERFACE_PROTECTION", true);
        header.clear();
        ChannelAASUtils.addJFGasSign(header, "key", "POST", "https://jf.example/v1/check", "{}");
        assertEquals(Crypto.hmacSHA256Signature("key", "POST/v1/check{}" + header.get("X-Gas-Nonce") + header.get("X-Gas-Timestamp")),
                header.get("X-Client-Sign"));
    }
}
