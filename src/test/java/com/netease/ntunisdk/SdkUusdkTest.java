/*
 * Sends each uusdk method through Replies and checks its respCode, using uu to wrap request fields
 * in the channel JSON. It then checks the extra reply fields, the web callback form that
 * callback_id produces, and a channel built on the Application instead of an Activity, where boost
 * fails.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUusdkTest {

    private static String uu(String fields) {
        // For example, uu("\"methodId\":\"boost\"") gives {"channel":"uusdk","methodId":"boost"}.
        return "{\"channel\":\"uusdk\"," + fields + "}";
    }

    @Test
    public void eachMethodRepliesWithItsRespCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Replies replies = new Replies();
        SdkMgr.init(activity, new JSONObject(), replies, SdkUusdk.class);

        // Each row holds request fields and the expected respCode: a boost or checkBoosting
        // without gid is expected to give 2, and an unknown method 1.
        String[][] cases = {
                {"\"methodId\":\"boost\",\"gid\":\"g108\"", "0"},
                {"\"methodId\":\"boost\"", "2"},
                {"\"methodId\":\"checkBoosting\",\"gid\":\"g108\"", "0"},
                {"\"methodId\":\"checkBoosting\"", "2"},
                {"\"methodId\":\"isUUInstalled\"", "0"},
                {"\"methodId\":\"navigateDownloadUU\",\"scene\":1", "0"},
                {"\"methodId\":\"navigateDownloadUU\"", "0"},
                {"\"methodId\":\"isLaunchFromUU\"", "0"},
                {"\"methodId\":\"noSuchMethod\"", "1"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), replies.ask(uu(c[0])).getInt("respCode"));
        }
        // A checkBoosting with a gid is expected to carry checkResult 2 beside respCode 0.
        assertEquals(2, replies.ask(uu("\"methodId\":\"checkBoosting\",\"gid\":\"g108\"")).getInt("checkResult"));
        assertFalse(replies.ask(uu("\"methodId\":\"navigateDownloadUU\",\"scene\":1")).getBoolean("startDownloadPage"));

        // A callback_id turns the reply into NGWebViewCallbackToWeb, which carries the same id and
        // no channel field.
        JSONObject web = replies.ask(uu("\"methodId\":\"isUUInstalled\",\"callback_id\":\"cb7\""));
        assertEquals("NGWebViewCallbackToWeb", web.getString("methodId"));
        assertEquals("cb7", web.getString("callback_id"));
        assertFalse(web.has("channel"));

        // built without an Activity, boost fails and answers 10000
        SdkMgr.init(RuntimeEnvironment.getApplication(), new JSONObject(), replies, SdkUusdk.class);
        assertEquals(10000, replies.ask(uu("\"methodId\":\"boost\",\"gid\":\"g108\"")).getInt("respCode"));
    }
}
