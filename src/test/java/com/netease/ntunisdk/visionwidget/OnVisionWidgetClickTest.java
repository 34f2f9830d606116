/*
 * Checks that a widget click opens the link's target and reports the click. With no SdkMgr
 * instance the report is stored in a shared-preferences cache; with one, it is logged under
 * ClientLogAgent. The #visionwidget_<w>_<d> fragment supplies widget_id and design_id, and role_id
 * comes from the WidgetApi config.
 */
package com.netease.ntunisdk.visionwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import java.net.URLEncoder;
import java.util.List;

import org.gux.widget.api.WidgetApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnVisionWidgetClickTest {

    @Test
    public void clickReportsThroughDrpfOrTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetApi.setConfig(app, "{\"extraData\":{\"role_id\":\"r1\"}}");
        // The real target is URL-encoded in the link parameter; the click must decode it and start
        // an activity with it.
        String link = "visionwidgethttp://open?link=" + URLEncoder.encode("https://g108.example/news?id=1", "UTF-8");

        // Clears SdkMgr's static instance so this click takes the cache path.
        ReflectionHelpers.setStaticField(SdkMgr.class, "inst", null);
        new OnVisionWidgetClick().jumpUrl(app, 1, "", "small", link + "#visionwidget_12_34", "key");
        JSONObject cached = new JSONObject(app.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE)
                .getString("drpf_cache_key", "{}"));
        assertEquals("r1", cached.getString("role_id"));
        // The cached url is the link without its fragment, while 12 and 34 are split out of the
        // fragment into their own fields.
        assertEquals(link, cached.getString("url"));
        assertEquals("12", cached.getString("widget_id"));
        assertEquals("34", cached.getString("design_id"));
        assertEquals(Uri.parse("https://g108.example/news?id=1"), shadowOf(app).getNextStartedActivity().getData());

        SdkMgr.init(app, new JSONObject(), new Replies());
        // With SdkMgr present, the click is logged instead; the newest ClientLogAgent entry must
        // carry widget_id=56 and design_id=78.
        new OnVisionWidgetClick().jumpUrl(app, 1, "", "small", link + "#visionwidget_56_78", "key");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientLogAgent");
        String reported = logs.get(logs.size() - 1).msg;
        assertTrue(reported, reported.contains("widget_id=56") && reported.contains("design_id=78"));
    }
}
