/*
 * Checks the download channel on a Robolectric activity: init has to report code 0 through its
 * callback and leave a "fileread" directory under the app's files directory, and a later
 * testOrbitV3 extend call has to put an alert dialog on screen.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {

    @Test
    public void initCopiesAndTestOrbitV3Shows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr mgr = SdkMgr.init(activity, new JSONObject(), new Replies(), SdkDownload.class);
        // Starts at -1 rather than 0, so a callback that never runs fails the assertion below
        // instead of passing by accident.
        AtomicInteger finished = new AtomicInteger(-1);
        mgr.init(finished::set);
        assertEquals(0, finished.get());
        assertTrue(new File(activity.getFilesDir(), "fileread").isDirectory());

        mgr.ntExtendFunc("{\"methodId\":\"testOrbitV3\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
