/*
 * Checks that the SDK's encoders match the EpayStore decoders. DigestUtil.encode under session s-1
 * decodes back to 246810 only with s-1's key, the factor and MD5 agree on both sides, and
 * RSA.encode with the store's public key is read back by store.rsaDecode.
 */
package com.netease.epay.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class DigestUtilTest {

    @Test
    public void whatTheSdkEncodesOnlyItsSessionsServerReads() throws Exception {
        CustomerDataBus bus = new CustomerDataBus(new JSONObject().put("sessionId", "s-1"));
        String shortPwd = DigestUtil.encode("246810", bus);

        assertEquals("246810", EpayStore.aesDecode(shortPwd, "s-1"));
        // The same ciphertext read under s-2 does not give 246810, so the key depends on the
        // session.
        assertNotEquals("246810", EpayStore.aesDecode(shortPwd, "s-2"));
        assertEquals(EpayStore.factor("s-1"), LogicUtil.getFactor(bus));
        assertEquals(EpayStore.md5("pass"), DigestUtil.getMD5("pass"));

        EpayStore store = new EpayStore();
        assertEquals("token" + bus.sessionId, store.rsaDecode(RSA.encode(store.publicKey(), "token" + bus.sessionId)));
    }
}
