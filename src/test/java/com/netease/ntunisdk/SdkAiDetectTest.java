/*
 * Exercises SdkAiDetect through SdkMgr against a local IdentifyServer reached over HTTPS. setUp
 * starts the server on a free port, sets the default socket factory from Tls and registers a
 * "fromAiDetect" handler that keeps any order argument. A detection request must open
 * IdentifySdkEntryActivity; checkPasses then reports a passing result through
 * GLIdentifyProfile.onResult. A pass produces two replies, aiDetectRefresh and fromAiDetect, which
 * nextReplies collects by methodId so their order does not matter.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.function.ExtendFunc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import servers.IdentifyServer;
import servers.Tls;

@RunWith(RobolectricTestRunner.class)
public class SdkAiDetectTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, reply queue
     * and captured order.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final Replies replies = new Replies();
    /**
     * Set by the registered handler when fromAiDetect carries an extra argument; stays null
     * otherwise.
     */
    private final AtomicReference<Object> order = new AtomicReference<>();
    private IdentifyServer server;
    private SdkMgr mgr;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. The key string is the same one passed as JF_LOG_KEY below.
        server = new IdentifyServer(0, "jf-key");
        // Must come before the manager makes any request, so that HTTPS connections to the local
        // server use this TLS context.
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
        mgr = SdkMgr.init(game, new JSONObject().put("JF_GAMEID", "g108").put("UNISDK_JF_GAS3_URL", server.url())
                .put("JF_LOG_KEY", "jf-key").put("FULL_UIN", "player").put("UIN", "u1").put("REQUIRE_AI_DETECT", "1"),
                replies, SdkAiDetect.class);
        mgr.init(null);
        // the login channel's side: fromAiDetect (with the order, if any) goes on to the game
        ExtendFunc.register("fromAiDetect", new SdkUusdk(game) {
            @Override
            public void extendFunc(String json) {
                // The call without extra arguments just passes the JSON on.
                extendFuncCall(json);
            }

            @Override
            public void extendFunc(String json, Object... args) {
                // args[0] is the object the detection request was given;
                // orderDetectionRepliesWithItsOrder checks it is the very same instance.
                order.set(args[0]);
                extendFuncCall(json);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The check that the request started: its entry screen opened; the check then passes. */
    private void checkPasses() {
        // Reads the activity started for result and checks it is the entry screen, which shows a
        // check really began.
        assertEquals(IdentifySdkEntryActivity.class.getName(),
                shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Reports code 0 with a passing verdict, so the SDK goes on to send its replies.
        GLIdentifyProfile.onResult(0, true, "verified");
    }

    /**
     * Reads count replies in whatever order they arrive and keys each by methodId. A second reply
     * with the same methodId would replace the first.
     */
    private Map<String, JSONObject> nextReplies(int count) throws Exception {
        Map<String, JSONObject> byMethod = new HashMap<>();
        for (int i = 0; i < count; i++) {
            JSONObject reply = replies.next();
            byMethod.put(reply.getString("methodId"), reply);
        }
        return byMethod;
    }

    @Test
    public void initNeedsJfGameId() {
        // Starts at −1 so that a callback that never ran is not mistaken for code 0.
        AtomicInteger code = new AtomicInteger(-1);
        // Clears the static flag, which an earlier init in the same run may already have set.
        ReflectionHelpers.setStaticField(ScreenUtil.class, "initFinish", false);
        // An empty JF_GAMEID makes init report 1 and leaves the screen utility uninitialised.
        // Restoring "g108" gives 0.
        mgr.setPropStr("JF_GAMEID", "");
        new SdkAiDetect(game).init(code::set);
        assertEquals(1, code.get());
        assertFalse(ScreenUtil.isInitFinish());

        mgr.setPropStr("JF_GAMEID", "g108");
        new SdkAiDetect(game).init(code::set);
        assertEquals(0, code.get());
        assertTrue(ScreenUtil.isInitFinish());
    }

    @Test
    public void loginDetectionsReplyAfterTheVerdict() throws Exception {
        // The loginDoneCode given here comes back unchanged in the fromAiDetect reply.
        mgr.ntExtendFunc("{\"methodId\":\"aiDetect4Login\",\"token\":\"tok\",\"timestamp\":1700000000,\"loginDoneCode\":3}");
        checkPasses();
        Map<String, JSONObject> reply = nextReplies(2);
        assertEquals("ntLogin", reply.get("aiDetectRefresh").getString("stage"));
        JSONObject from = reply.get("fromAiDetect");
        assertEquals("aiDetect4Login", from.getString("src"));
        assertEquals(0, from.getInt("ret"));
        assertTrue(from.getBoolean("pass"));
        assertEquals(3, from.getInt("loginDoneCode"));
        // After a pass, the stored REQUIRE_AI_DETECT is 0. The default 1 applies only if the
        // property were missing.
        assertEquals(0, mgr.getPropInt("REQUIRE_AI_DETECT", 1));
        // the refresh reached the JF server, signed; its log follows the reply on the queue's thread
        boolean refreshed = false;
        // Polls the logs for up to about 5 s. The |= keeps the flag true once any matching line is
        // seen, and the loop stops at the first pass in which one appears.
        for (int i = 0; i < 250 && !refreshed; i++) {
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClientLogAgent")) {
                refreshed |= item.msg.contains("refresh_realname_status [code, 200");
            }
        }
        assertTrue(refreshed);

        // the game's login success with the same token is not checked again
        mgr.ntExtendFunc("{\"methodId\":\"aiDetect4GameLoginSuc\",\"token\":\"tok\"}");
        from = replies.next();
        assertEquals("aiDetect4GameLoginSuc", from.getString("src"));
        // A token already checked gets ret −1 and opens no entry screen.
        assertEquals(-1, from.getInt("ret"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // A new token with its own timestamp starts a fresh check, with stage ntGameLoginSuccess.
        mgr.ntExtendFunc("{\"methodId\":\"aiDetect4GameLoginSuc\",\"token\":\"tok2\",\"timestamp\":1700000001}");
        checkPasses();
        reply = nextReplies(2);
        assertEquals("ntGameLoginSuccess", reply.get("aiDetectRefresh").getString("stage"));
        assertEquals(0, reply.get("fromAiDetect").getInt("ret"));
    }

    @Test
    public void orderDetectionRepliesWithItsOrder() throws Exception {
        OrderInfo orderInfo = new OrderInfo();
        // The OrderInfo is passed as an extra argument, next to the JSON, and autoRegProduct is
        // echoed in the reply.
        mgr.ntExtendFunc("{\"methodId\":\"aiDetect4CheckOrder\",\"token\":\"tok\",\"timestamp\":1700000000,\"autoRegProduct\":true}", orderInfo);
        checkPasses();
        Map<String, JSONObject> reply = nextReplies(2);
        assertEquals("ntCheckOrder", reply.get("aiDetectRefresh").getString("stage"));
        assertTrue(reply.get("fromAiDetect").getBoolean("autoRegProduct"));
        assertSame(orderInfo, order.get());
    }

    @Test
    public void startIdentifyRefreshesTheGameOrFails() throws Exception {
        // The login JSON must hold a dashen object. It is sent Base64-encoded without line wraps
        // in loginJsonB64.
        String login = "{\"username\":\"player\",\"dashen\":{\"black_adult_sign\":\"sign\",\"timestamp\":\"1700000000\"}}";
        mgr.ntExtendFunc(new JSONObject().put("methodId", "startIdentify").put("channel", "aidetect")
                .put("loginJsonB64", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP)).toString());
        checkPasses();
        // A pass from startIdentify yields a single reply, with stage ntExtendFunc.
        assertEquals("ntExtendFunc", replies.next().getString("stage"));

        // Without loginJsonB64 the reply is startIdentifyFail with "loginJsonB64 invalid". Valid
        // Base64 whose JSON lacks dashen gives "no dashen object".
        JSONObject fail = replies.ask("{\"methodId\":\"startIdentify\",\"channel\":\"aidetect\"}");
        assertEquals("startIdentifyFail", fail.getString("methodId"));
        assertEquals("loginJsonB64 invalid", fail.getString("errorMessage"));
        String noDashen = Base64.encodeToString("{\"username\":\"player\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals("no dashen object", replies.ask("{\"methodId\":\"startIdentify\",\"channel\":\"aidetect\",\"loginJsonB64\":\"" + noDashen + "\"}")
                .getString("errorMessage"));
    }
}
