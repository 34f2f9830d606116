/*
 * Runs each mumu_security method twice. Before the host is detected, every request is expected to
 * answer respCode 10000. After a build id is set and init runs, the MUMU property has to read "1"
 * and the same requests go through the host. The shared SET and STATES strings let the effect of
 * one request show up in the reply to another.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SdkMuMuSecuritySchemeTest {
    private static final String STATES = "{\"channel\":\"mumu_security\",\"methodId\":\"getEmulatorStates\"}";
    private static final String SET = "{\"channel\":\"mumu_security\",\"methodId\":\"setEmulatorState\",\"operation\":\"operationRecord\",\"action\":1}";
    private static final String CALL = "{\"channel\":\"mumu_security\",\"methodId\":\"callHostFunc\",\"domain\":\"d\",\"func\":\"f\"}";
    private static final String INFO = "{\"channel\":\"mumu_security\",\"methodId\":\"getHostDeviceInfo\"}";

    @Test
    public void methodsReplyThroughTheHostAnd10000WithoutIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Replies replies = new Replies();
        SdkMgr mgr = SdkMgr.init(activity, new JSONObject(), replies, SdkMuMuSecurityScheme.class);
        for (String request : new String[]{STATES, SET, CALL, INFO}) {
            assertEquals(request, 10000, replies.ask(request).getInt("respCode"));
        }

        // Set before mgr.init so the init call runs with this build id; the MUMU property is
        // checked right after.
        ShadowBuild.setId("X639KT");
        mgr.init(code -> { });
        assertEquals("1", mgr.getPropStr("MUMU"));
        assertEquals(0, replies.ask(SET).getInt("ret"));
        // The state that SET wrote with action 1 comes back as a JSON string keyed by its
        // operation name.
        assertEquals("{\"operationRecord\":1}", replies.ask(STATES).getString("ret"));
        assertEquals(0, replies.ask(CALL).getInt("respCode"));
        assertTrue(replies.ask(INFO).getString("ret").contains("arch"));
        // Any operation other than operationRecord is expected to be refused with respCode 2.
        assertEquals(2, replies.ask(SET.replace("operationRecord", "other")).getInt("respCode"));
    }
}
