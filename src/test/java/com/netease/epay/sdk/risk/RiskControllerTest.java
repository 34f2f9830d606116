/*
 * Runs the risk route with each challengeType and checks the code returned for a right answer and
 * for a wrong one. challenge() routes one challenge, lets an Answer lambda operate the host screen
 * and returns the first result code. A second test starts from a plain Activity and checks that
 * the SDK's own screen hosts the challenge and closes with it.
 */
package com.netease.epay.sdk.risk;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.DigestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiskControllerTest {
    private final EpayRun run = new EpayRun();

    /**
     * Each challenge type needs different screen steps, so the test passes them in as a lambda;
     * the steps may throw.
     */
    private interface Answer {
        void give(FragmentActivity screen) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        // The ursToken challenge checks the typed value against this MD5, so "ursSecret1" passes
        // and "guess" fails.
        run.account.longPwdMd5 = DigestUtil.getMD5("ursSecret1");
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The code the challenge ends with after the answer. */
    private String challenge(String type, Answer answer) throws Exception {
        // Results pile up across the eight challenges in one test, so they are cleared and get(0)
        // is always the current challenge.
        run.results.clear();
        run.route("risk", new JSONObject().put("challengeType", type).put("riskToken", "rt1").put("msg", "账号在新设备上付款"));
        // run.host() supplies the activity the challenge is showing on.
        answer.give(run.host());
        run.waitForResult();
        return run.results.get(0).code;
    }

    private void sms(FragmentActivity screen, boolean right) throws Exception {
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13812345678") != null);
        String code = run.server.store.lastSmsCode("13812345678");
        // The wrong answer is any code other than the real one: "111111" if the real code is
        // "000000", otherwise "000000". For example, a real code of 482913 leads to typing 000000.
        type(screen, R.id.et_input_sms, right ? code : "000000".equals(code) ? "111111" : "000000");
        click(screen, R.id.btn_done);
    }

    @Test
    public void eachChallengePassesWithTheRightAnswerAndIsRefusedWithAWrongOne() throws Exception {
        assertEquals("000000", challenge("payShortPassword", s -> typePwd(s, R.id.et_payshorty_pwd, "123456")));
        assertEquals("018001", challenge("payShortPassword", s -> typePwd(s, R.id.et_payshorty_pwd, "654321")));
        assertEquals("000000", challenge("riskNotice", s -> click(s, R.id.btn_right)));
        assertEquals("FC0000", challenge("riskNotice", s -> click(s, R.id.btn_left)));
        assertEquals("000000", challenge("ursToken", s -> {
            type(s, R.id.et_token, "ursSecret1");
            click(s, R.id.btn_riskverify_token_c);
        }));
        assertEquals("018002", challenge("ursToken", s -> {
            type(s, R.id.et_token, "guess");
            click(s, R.id.btn_riskverify_token_c);
        }));
        assertEquals("000000", challenge("sms", s -> sms(s, true)));
        assertEquals("018003", challenge("sms", s -> sms(s, false)));
    }

    @Test
    public void fromTheGamesPlainScreenTheChallengeShowsOverAnSdkScreenThatClosesWithIt() throws Exception {
        // A bare Activity from Robolectric is the host; with no challengeType given, the screen
        // still takes the short password.
        run.route("risk", Robolectric.buildActivity(Activity.class).setup().get(), new JSONObject().put("riskToken", "rt1"));
        CommonEntranceActivity screen = run.next(CommonEntranceActivity.class);
        typePwd(screen, R.id.et_payshorty_pwd, "123456");
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        // The entrance screen finishes together with the challenge.
        assertTrue(screen.isFinishing());
    }
}
