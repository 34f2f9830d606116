/*
 * Tests CommonEntranceActivity, which is opened through its static start with a flow name, the
 * class name of an AbsPreCheckAction subclass and a biz id. The screen should build that class
 * from its name and run execute on it. PassingCheck stores the controller it was given in the
 * static field checked, which setUp clears. FailingCheck throws instead. A throwing check, or a
 * name that loads no class, must report FC0302 through TestFlow.DEALT and finish the screen.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonEntranceActivityTest {
    /**
     * Static because the check object is built by the screen, not by the test, so this is the only
     * way its controller can reach the assertions.
     */
    static BaseController checked;

    /** A pre-check that passes and notes the flow it checked. */
    public static class PassingCheck extends AbsPreCheckAction {
        /**
         * Public, static and with this constructor shape, because the screen receives only the
         * class name.
         */
        public PassingCheck(SdkActivity activity, BaseController controller) {
            super(activity, controller);
        }

        @Override
        public void execute() {
            checked = controller;
        }
    }

    /** A pre-check that breaks. */
    public static class FailingCheck extends PassingCheck {
        public FailingCheck(SdkActivity activity, BaseController controller) {
            super(activity, controller);
        }

        @Override
        public void execute() {
            throw new IllegalStateException("check failed");
        }
    }

    private Activity host;

    @Before
    public void setUp() {
        TestFlow.reset();
        checked = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerRouter.route(TestFlow.NAME, host, null, null);
        shadowOf(host).getNextStartedActivity();
    }

    private CommonEntranceActivity start(String action) {
        CommonEntranceActivity.start(host, TestFlow.NAME, action, "biz-1");
        // Builds the real screen from the intent that start() placed on the host.
        return Robolectric.buildActivity(CommonEntranceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void runsThePreCheckActionForTheFlow() {
        CommonEntranceActivity screen = start(PassingCheck.class.getName());

        assertEquals(ControllerRouter.getController(TestFlow.NAME), checked);
        assertEquals("biz-1", screen.bizId());
        assertFalse(screen.isFinishing());
        assertTrue(TestFlow.DEALT.isEmpty());
    }

    @Test
    public void reportsFC0302WhenTheActionFailsOrCannotBeMade() {
        CommonEntranceActivity screen = start(FailingCheck.class.getName());

        assertEquals("FC0302", TestFlow.DEALT.get(0).code);
        assertTrue(screen.isFinishing());

        // Rerunning setUp resets TestFlow, checked and the host within the same test, so
        // DEALT.get(0) is again the first report.
        setUp();
        assertTrue(start("no.such.Action").isFinishing());
        assertEquals("FC0302", TestFlow.DEALT.get(0).code);
    }
}
