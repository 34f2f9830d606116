/*
 * Tests the identity SDK's entry points: init and log switching, the field checks of
 * startIdentify, and cancelling at the consent dialog. A host activity acts as the caller. A
 * callback records each outcome as the string "ret pass info", so a test compares one string.
 * complete() gives data that passes every check, and each refusal case spoils one field of it;
 * assertRefused then requires that field's toast and no started activity. Tests that start a flow
 * call init first, since the first test shows startIdentify refusing before init.
 */
package com.netease.gl.glidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.utils.DLog;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GLIdentifySdkTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host activity and
     * result holder.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<String> result = new AtomicReference<>();
    /**
     * Keeps only the latest result; a later call overwrites an earlier one.
     */
    private final GLIdentifyProfile.IdentifyResultExtCallBack callBack = new GLIdentifyProfile.IdentifyResultExtCallBack() {
        @Override
        public void onResult(int ret, boolean pass, String info) {
            result.set(ret + " " + pass + " " + info);
        }
    };

    /**
     * Passes every check as it stands, as the call from the application context shows; the refusal
     * cases change one field each.
     */
    private static IdentifyData.Builder complete() {
        return new IdentifyData.Builder().setToken("tok").setTimestamp(1700000000L).setAppKey("g108")
                .setAccount("player").setBusinessType(BusinessType.PAY).setSource(Source.UNI_SDK);
    }

    /**
     * Null data is passed as null rather than built, so the SDK's own null check is reached; 7 is
     * the request code.
     */
    private void assertRefused(IdentifyData.Builder data, String toast) {
        GLIdentifySdk.startIdentify(game, data == null ? null : data.build(), callBack, 7);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The shadow hands out started intents one by one, so a refused call must have queued
        // none.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void initSetsUpTheScreenAndEnableLogPrints() {
        Application app = RuntimeEnvironment.getApplication();
        // Static state that an earlier test in the process may have left set is reset, so the
        // effect of init shows from scratch.
        ReflectionHelpers.setStaticField(ScreenUtil.class, "initFinish", false);
        ReflectionHelpers.setStaticField(DLog.class, "enabled", false);
        // Before init even complete data is refused, with the init-failure toast.
        assertRefused(complete(), "初始化失败，请检查是否已初始化或传入的Context是否正确");
        // Logged while logging is off, so it must not reach ShadowLog; the size check below counts
        // on that.
        DLog.d("GLIdentifySdkTest", "hidden");

        GLIdentifySdk.init(game);
        GLIdentifySdk.enableLog();
        DLog.d("GLIdentifySdkTest", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("GLIdentifySdkTest").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("GLIdentifySdkTest").size());
        // init is given the activity, yet the profile holds the application context.
        assertEquals(app, GLIdentifyProfile.getContext());
        assertTrue(ScreenUtil.isInitFinish());
        // Both screen sizes are set, with the smaller side never above the larger.
        assertTrue(ScreenUtil.screenMin > 0 && ScreenUtil.screenMin <= ScreenUtil.screenMax);
    }

    @Test
    public void startIdentifyRefusesEachMissingFieldThenOpensTheEntryFlow() {
        GLIdentifySdk.init(game);
        assertRefused(null, "请传入正确的初始化参数");
        // Each case spoils one field of otherwise complete data, so each toast is tied to one
        // check.
        assertRefused(complete().setToken(""), "请传入正确的token");
        assertRefused(complete().setTimestamp(0), "请传入正确的时间戳");
        assertRefused(complete().setAppKey(null), "请传入正确的AppKey");
        // Turning the channel check on without a channel is refused; the same flag with a channel
        // passes just below.
        assertRefused(complete().setNeedCheckChannel(true), "请传入正确的渠道");
        assertRefused(complete().setAccount(""), "请传入正确的account");
        assertRefused(complete().setBusinessType(null), "请传入正确的businessType");
        assertRefused(complete().setSource(null), "请传入正确的source");

        // From an activity the flow is started for result, carrying the caller's request code,
        // here 7.
        GLIdentifySdk.startIdentify(game, complete().setNeedCheckChannel(true).setChannel("netease").build(), callBack, 7);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(IdentifySdkEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals("stand-in 1.0", GLIdentifyProfile.getSDKVersion());

        // from a context that is no activity, in a task of its own
        GLIdentifySdk.startIdentify(RuntimeEnvironment.getApplication(), complete().build(), callBack, 7);
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The mask isolates that one flag, so other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, task.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void refusedConsentEndsTheFlowWithoutACheck() {
        GLIdentifySdk.init(game);
        GLIdentifySdk.startIdentify(game, complete().build(), callBack, 7);
        // The entry activity is built from the intent the SDK started, so it sees the same extras.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        IdentifySdkEntryActivity entry = Robolectric.buildActivity(IdentifySdkEntryActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling reports ret -1, pass false and null info, and no check runs.
        assertEquals("-1 false null", result.get());
        assertTrue(entry.isFinishing());
        // The entry screen also finishes with RESULT_CANCELED for its caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }
}
