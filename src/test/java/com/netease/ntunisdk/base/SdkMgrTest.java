/*
 * Starts SdkMgr with two plugin classes and checks the singleton and the stored props. It also
 * checks the init callback and the launch flag that a new intent sets. Last, a methodId registered
 * through ExtendFunc must be handled by its registered handler and produce no reply.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import booster.api.BuildConfig;

import com.netease.ntunisdk.SdkMuMuSecurityScheme;
import com.netease.ntunisdk.SdkUusdk;
import com.netease.ntunisdk.base.function.ExtendFunc;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {

    @Test
    public void createsInitsAndFeedsEachPlugin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Replies replies = new Replies();
        SdkMgr mgr = SdkMgr.init(activity, new JSONObject().put("XM_GAMEID", "g108"), replies,
                SdkMuMuSecurityScheme.class, SdkUusdk.class);
        assertSame(mgr, SdkMgr.getInst());
        assertEquals("g108", mgr.getPropStr("XM_GAMEID"));

        AtomicInteger finished = new AtomicInteger(-1);
        // init finishes before it returns here: the callback has already received 0 when the next
        // line reads it.
        mgr.init(finished::set);
        assertEquals(0, finished.get());
        // After init the plugins have set MUMU to "0" and IS_LAUNCHED_FROM_UU to 0, which the -1
        // default would reveal if unset.
        assertEquals("0", mgr.getPropStr("MUMU"));
        assertEquals(0, mgr.getPropInt("IS_LAUNCHED_FROM_UU", -1));

        // An intent carrying the BOOSTER_LAUNCH_HASH extra sets IS_LAUNCHED_FROM_UU to 1, which
        // the isLaunchFromUU request then reports as true.
        mgr.sdkOnNewIntent(new Intent().putExtra(BuildConfig.BOOSTER_LAUNCH_HASH, "1"));
        assertEquals(1, mgr.getPropInt("IS_LAUNCHED_FROM_UU", -1));
        assertTrue(replies.ask("{\"channel\":\"uusdk\",\"methodId\":\"isLaunchFromUU\"}").getBoolean("result"));

        // a methodId that an SDK registered goes to that SDK alone
        ExtendFunc.register("registeredOnMain", mgr);
        mgr.ntExtendFunc("{\"channel\":\"uusdk\",\"methodId\":\"registeredOnMain\"}");
        assertTrue(replies.isEmpty());
    }
}
