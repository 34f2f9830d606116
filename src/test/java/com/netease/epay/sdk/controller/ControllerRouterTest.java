/*
 * Tests ControllerRouter directly, using the TestFlow controller registered under TestFlow.NAME
 * and not EpayRun. route starts a screen from the host activity and records the session id on the
 * top bus. The controller's deal ends the flow through its callback and unregisters it. ExitUtil
 * callbacks end flows and close their screens, except screens that are marked as kept.
 * TestFlow.reset runs before each test so each one starts from that reset state.
 */
package com.netease.epay.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerRouterTest {
    /**
     * Collects every result the callbacks pass in, in call order.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        TestFlow.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void routeOpensTheFlowsScreenAndItsDealEndsTheCallback() throws Exception {
        ControllerRouter.route(TestFlow.NAME, host, new JSONObject().put("url", "https://pay.example/a").put("sessionId", "s1"), results::add);

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s1", ControllerRouter.getTopBus().sessionId);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        // Dealing a 000000 event ends the flow once and marks it a success. The result carries the
        // event's activity, and the controller is removed from the router.
        ControllerRouter.getController(TestFlow.NAME).deal(new BaseEvent("000000", null, screen));

        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess);
        assertEquals(screen, results.get(0).activity);
        assertNull(ControllerRouter.getController(TestFlow.NAME));
    }

    @Test
    public void aNameWithoutControllerEndsAtOnceWithFC0001() {
        ControllerRouter.route("noSuchFlow", host, null, results::add);

        assertEquals("FC0001", results.get(0).code);
        assertFalse(results.get(0).isSuccess);
    }

    @Test
    public void exitEndsTheFirstFlowAndClosesTheScreensButKeptOnes() throws Exception {
        ControllerRouter.route(TestFlow.NAME, host, new JSONObject().put("sessionId", "s1"), results::add);
        // Routes a second flow while the first is still open. Its callback adds null, so a call to
        // it would show up in results.
        ControllerRouter.route(TestFlow.NAME, host, null, r -> results.add(null));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // failCallback ends only the first flow: results holds just its FC1204 result, its screen
        // finishes, and no controller stays registered under the name.
        ExitUtil.failCallback("FC1204", "out");

        assertEquals("FC1204", results.get(0).code);
        assertEquals(1, results.size());
        assertTrue(screen.isFinishing());
        assertNull(ControllerRouter.getController(TestFlow.NAME));

        ControllerRouter.route(TestFlow.NAME, host, null, results::add);
        ControllerRouter.route(TestFlow.NAME, host, null, results::add);
        WebViewActivity home = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Marking home as kept before successCallback stops it from being finished; the mark is
        // removed right after.
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(home);
        ExitUtil.successCallback();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(home);

        assertFalse(home.isFinishing());
        assertTrue(results.get(1).isSuccess);
        // removeAll(false) returns the one flow left of the two routed in this second round.
        assertEquals(1, ControllerRouter.removeAll(false).size());
    }
}
