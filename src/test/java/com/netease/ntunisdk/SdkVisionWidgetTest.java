/*
 * Drives SdkVisionWidget end to end: a cached click report is put in place, the plugin is started
 * through SdkMgr, and then one JSON request per methodId goes through Replies. Each step checks
 * both the reply and its effect in the widget layer, which is the WidgetApi config,
 * AppWidgetManager, the sent broadcasts and the PackageManager component state. The order matters.
 * setLogin must come before isAdded so the role is known, and the widget must exist before isAdded
 * can be true and before refresh has an id to send. banWidget and allowWidget run last because
 * they switch the provider component off and on.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.g108.R;
import com.netease.g108.WidgetProvider3988046837;
import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import org.gux.widget.api.WidgetApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkVisionWidgetTest {

    /**
     * fields must be empty or start with a comma, since it is placed straight after methodId; for
     * example vw("refresh", "") gives {"channel":"visionwidget","methodId":"refresh"}.
     */
    private static String vw(String methodId, String fields) {
        return "{\"channel\":\"visionwidget\",\"methodId\":\"" + methodId + "\"" + fields + "}";
    }

    @Test
    public void eachMethodRepliesAndReachesWidgetApi() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A click report left in the cache before init; the log check after mgr.init expects init
        // to send it out under the ClientLogAgent tag.
        activity.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE).edit()
                .putString("drpf_cache_key", "{\"url\":\"cached-click\"}").commit();
        Replies replies = new Replies();
        SdkMgr mgr = SdkMgr.init(activity, new JSONObject(), replies, SdkVisionWidget.class);
        mgr.init(null);
        assertTrue(ShadowLog.getLogsForTag("ClientLogAgent").get(0).msg.contains("cached-click"));
        PackageManager pm = activity.getPackageManager();
        ComponentName small = new ComponentName(activity, WidgetProvider3988046837.class);
        // The provider component is not yet enabled when init returns, so this polls up to 100
        // times, 20 ms apart (about 2 s), running main looper tasks each round before the final
        // check.
        for (int i = 0; i < 100 && pm.getComponentEnabledSetting(small) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(small));

        assertEquals(0, replies.ask(vw("setUp", ",\"domain\":\"g108.example\",\"gameId\":\"g108\"")).getInt("respCode"));
        // Without domain and gameId, setUp is expected to answer respCode 2 instead of 0.
        assertEquals(2, replies.ask(vw("setUp", "")).getInt("respCode"));
        assertEquals(0, replies.ask(vw("setEnv", ",\"env\":\"test\"")).getInt("respCode"));
        String role = ",\"roleId\":\"r1\",\"server\":\"s1\"";
        assertEquals(0, replies.ask(vw("setLogin", role + ",\"extra\":\"{}\"")).getInt("respCode"));
        // setLogin is expected to copy roleId into the WidgetApi config as extraData.role_id.
        assertEquals("r1", WidgetApi.getConfig(activity).getJSONObject("extraData").getString("role_id"));
        // No widget instance has been placed yet, so isAdded must answer false even for the
        // logged-in role.
        assertFalse(replies.ask(vw("isAdded", role)).getBoolean("result"));

        // Places one instance of the small provider; its id is what the refresh broadcast below
        // must carry.
        int id = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(WidgetProvider3988046837.class,
                R.layout.widget_snapshot_3988046837);
        assertTrue(replies.ask(vw("isAdded", role)).getBoolean("result"));
        assertTrue(replies.ask(vw("isAddedWithAppId", role + ",\"appId\":\"\"")).getBoolean("result"));
        assertEquals(0, replies.ask(vw("refresh", "")).getInt("respCode"));
        // refresh is expected to send an update broadcast addressed to the small provider, with
        // the created id first in EXTRA_APPWIDGET_IDS.
        Intent update = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(small, update.getComponent());
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertEquals(0, replies.ask(vw("addWidget2Desktop", ",\"appId\":\"\",\"size\":\"small\"")).getInt("respCode"));

        assertEquals(0, replies.ask(vw("banWidget", "")).getInt("respCode"));
        // banWidget disables the provider component and allowWidget enables it again, both seen
        // through PackageManager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(small));
        assertEquals(0, replies.ask(vw("allowWidget", "")).getInt("respCode"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(small));
    }
}
