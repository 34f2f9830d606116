/*
 * Checks that the dialog for a missing app follows the language set at SdkMgr.init. Under "zh",
 * the title names the app, and the positive button starts an activity whose data is the market
 * details URI for the package. After re-initialising with "ar", the same call shows a new dialog
 * with Arabic title and message text.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MarketJumperTest {

    @Test
    public void downloadOpensTheMarketInTheGamesLanguage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity, new JSONObject().put("LANGUAGE_CODE", "zh"), new Replies());
        MarketJumper.onNoAppInstalledProcess(activity, "Douyin", "com.ss.android.ugc.aweme");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未安装Douyin", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=com.ss.android.ugc.aweme"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Initialising again with another language code changes the text of the next dialog, which
        // getLatestAlertDialog then returns.
        SdkMgr.init(activity, new JSONObject().put("LANGUAGE_CODE", "ar"), new Replies());
        MarketJumper.onNoAppInstalledProcess(activity, "Douyin", "com.ss.android.ugc.aweme");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Douyin غير مثبّت", shadowOf(dialog).getTitle().toString());
        assertEquals("ثبّت التطبيق لتتمكن من المشاركة عبره.", shadowOf(dialog).getMessage().toString());
    }
}
