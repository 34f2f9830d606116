/*
 * Exercises UUBooster's static calls against a fresh Robolectric activity on a device where the
 * booster app is absent. It checks launch detection from an intent extra, the installed and boost
 * checks, and the boosting check whose answer comes through a main-looper Handler. It also checks
 * download navigation, which is expected to open BuildConfig.OFFICIAL_SITE once an activity that
 * can view it is registered.
 */
package com.netease.uu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import booster.api.BuildConfig;
import booster.api.NavigateDownloadResult;
import booster.core.BoosterCoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UUBoosterTest {

    @Test
    public void eachCallGoesToBoosterCore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any value under BuildConfig.BOOSTER_LAUNCH_HASH, here "1", is expected to count as a
        // launch from UU.
        assertTrue(UUBooster.isLaunchedFromUU(new Intent().putExtra(BuildConfig.BOOSTER_LAUNCH_HASH, "1")));
        // With no booster app on the Robolectric device, both the installed check and boost are
        // expected to be false.
        assertFalse(UUBooster.isUUInstalled(activity));
        assertFalse(UUBooster.boost(activity, "g108"));

        // -1 marks "no answer yet", so the loop below can tell when the callback has run.
        AtomicInteger checked = new AtomicInteger(-1);
        UUBooster.checkBoosting(activity, "g108", checked::set, new Handler(Looper.getMainLooper()));
        // Waits up to 50 rounds of 20 ms, about one second in total, and drains the main looper
        // each round so a result posted to the Handler can be delivered.
        for (int i = 0; i < 50 && checked.get() < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, checked.get());
    }

    @Test
    public void navigateDownloadFallsBackToTheOfficialSite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger result = new AtomicInteger(-1);
        UUBooster.navigateDownloadUUAsync(activity, 1, (code, message) -> result.set(code));
        // Running the main looper delivers the asynchronous result, which is expected to be
        // NavigateDownloadResult.UNKNOWN before any viewer for the site exists.
        ShadowLooper.idleMainLooper();
        assertEquals(NavigateDownloadResult.UNKNOWN, result.get());

        // After handleView for the official site, the synchronous call is expected to return true
        // and to start an activity whose data is that site's URI.
        BoosterCoreTest.handleView(activity, BuildConfig.OFFICIAL_SITE);
        assertTrue(UUBooster.navigateDownloadUU(activity, 0));
        assertEquals(Uri.parse(BuildConfig.OFFICIAL_SITE), shadowOf(activity).getNextStartedActivity().getData());
    }
}
