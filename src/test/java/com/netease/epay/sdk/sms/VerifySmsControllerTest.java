/*
 * Tests VerifySmsActivity under the "verifySms" route. It covers the bottom page that sends a code
 * by itself, the warning on an empty code, the full page asking for a voice code, a send answer
 * that arrives after the screen has closed, and an account with no phone. The store records the
 * last code sent to each phone, and tests type that code back or compare it to check that nothing
 * new was sent.
 */
package com.netease.epay.sdk.sms;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class VerifySmsControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theBottomPageSendsTheCodeWarnsOnAnEmptyOneAndAcceptsIt() throws Exception {
        // No send button is clicked here: the bottom page sends the code when it opens.
        run.route("verifySms", ControllerJsonBuilder.getSMSJson(null, null, false, null));
        VerifySmsActivity activity = run.next(VerifySmsActivity.class);
        // The code is typed once the send's answer has labelled the field, as a user would.
        EditText field = EpayRun.view(activity, R.id.et_input_sms);
        TestFlow.idleUntil(() -> activity.getString(R.string.epaysdk_sms_verify_code).equals(field.getHint()));
        String code = run.server.store.lastSmsCode("13812345678");

        // Submitting with an empty field shows the warning toast and does not send another code,
        // so the store's last code is unchanged.
        click(activity, R.id.btn_done);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.epaysdk_verify_code_empty_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(code, run.server.store.lastSmsCode("13812345678"));

        type(activity, R.id.et_input_sms, code);
        click(activity, R.id.btn_done);
        run.waitForResult();
        assertTrue(run.results.get(0).isSuccess);
    }

    @Test
    public void theFullPageTakesTheVoiceCodeAskedFor() throws Exception {
        // The third argument asks for a voice code, and isFullPage shows the page with the given
        // title and a send button.
        JSONObject json = ControllerJsonBuilder.getSMSJson(null, null, true, null).put("isFullPage", true).put("title", "验证手机");
        run.route("verifySms", json);
        VerifySmsActivity activity = run.next(VerifySmsActivity.class);
        click(activity, R.id.btn_send_sms);
        EditText field = EpayRun.view(activity, R.id.et_input_sms);
        // After the send, the hint changes to the voice-code label.
        TestFlow.idleUntil(() -> activity.getString(R.string.epaysdk_voice_verify_code).equals(field.getHint()));
        type(activity, R.id.et_input_sms, run.server.store.lastSmsCode("13812345678"));
        click(activity, R.id.btn_done);
        run.waitForResult();
        assertTrue(run.results.get(0).isSuccess);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSendAnswerAfterTheScreenClosedIsDropped() throws Exception {
        run.route("verifySms", ControllerJsonBuilder.getSMSJson(null, null, false, null).put("isFullPage", true));
        // run.open returns the ActivityController so the test can drive the lifecycle itself.
        ActivityController<VerifySmsActivity> screen = run.open(VerifySmsActivity.class);
        click(screen.get(), R.id.btn_send_sms);
        // Backing out ends the flow with FC0000 before the send's answer has come back.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals("FC0000", run.results.get(0).code);
        // The send's request ends (its answer posted to the main loop), then the loop runs it.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpClient.class, "EXECUTOR");
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13812345678") != null && requests.getActiveCount() == 0);
        // The test passes if running the posted answer against the destroyed screen throws
        // nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutASafePhoneTheFlowEndsAndItsScreenCloses() throws Exception {
        // With no phone on the account, the flow ends with FC1203 by itself and closes its screen.
        run.account.mobile = null;
        run.route("verifySms", ControllerJsonBuilder.getSMSJson(null, null, false, null));
        VerifySmsActivity activity = run.next(VerifySmsActivity.class);
        run.waitForResult();
        assertEquals("FC1203", run.results.get(0).code);
        assertTrue(activity.isFinishing());
    }
}
