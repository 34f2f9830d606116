/*
 * Tests the SmartRoutingGetIP replies of the HTTPDNS channel. The first test points the channel at
 * a local HttpDnsServer through the HTTPDNS_SERVER config and asks synchronously through Replies.
 * The second pulls the private lookup callback out by reflection, to show that a lookup answered
 * with no data still sends a reply.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import servers.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class SdkHttpdnsTest {

    @Test
    public void smartRoutingGetIpResolvesThroughTheServer() throws Exception {
        // Only game.example is mapped, so other.example is expected back as an empty array in the
        // reply, not as a missing key.
        HttpDnsServer server = new HttpDnsServer(0, Collections.singletonMap("game.example", Collections.singletonList("10.1.2.3")));
        try {
            Replies replies = new Replies();
            SdkMgr.init(RuntimeEnvironment.getApplication(), new JSONObject().put("HTTPDNS_SERVER", server.address()),
                    replies, SdkHttpdns.class);
            JSONObject reply = replies.ask("{\"methodId\":\"SmartRoutingGetIP\",\"hosts\":[\"game.example\",\"other.example\"]}");
            assertEquals("SmartRoutingGetIP", reply.getString("methodId"));
            assertEquals(0, reply.getInt("code"));
            assertEquals("10.1.2.3", reply.getJSONObject("ips").getJSONArray("game.example").getString(0));
            assertEquals(0, reply.getJSONObject("ips").getJSONArray("other.example").length());

            // An empty hosts array is expected to answer code 1 instead of 0.
            assertEquals(1, replies.ask("{\"methodId\":\"SmartRoutingGetIP\",\"hosts\":[]}").getInt("code"));
        } finally {
            // Stopping the server in finally releases it even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void aLookupAnsweredWithoutAResultStillReplies() throws Exception {
        Replies replies = new Replies();
        SdkMgr.init(RuntimeEnvironment.getApplication(), new JSONObject(), replies, SdkHttpdns.class);
        // The reply is read from the Replies that was passed to SdkMgr.init above, so the init has
        // to come before the callback fires.
        HttpDnsCallBack callBack = ReflectionHelpers.getField(new SdkHttpdns(RuntimeEnvironment.getApplication()), "mHttpDnsCallBack");
        // Passes code 1 with a null result; the test expects a SmartRoutingGetIP reply that
        // carries code 1 instead of no reply at all.
        callBack.onResult(1, null);
        JSONObject reply = replies.next();
        assertEquals("SmartRoutingGetIP", reply.getString("methodId"));
        assertEquals(1, reply.getInt("code"));
    }
}
