/*
 * Checks VerifyPwdActivity against the server for both kinds of password. A wrong entry must bring
 * up the netError dialog without ending the flow, and the right entry on the same screen then
 * finishes it. setUp stores the MD5 of "longSecret1" as the account's long password before the run
 * starts.
 */
package com.netease.epay.sdk.psw;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyPwdControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        run.account.longPwdMd5 = DigestUtil.getMD5("longSecret1");
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void waitForRefusal(FragmentActivity activity) throws InterruptedException {
        // A refusal leaves the result list empty and the screen open, so the same activity takes
        // the second attempt.
        TestFlow.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("netError") != null);
        assertTrue(run.results.isEmpty());
    }

    @Test
    public void theShortPasswordIsCheckedAtTheServer() throws Exception {
        // With 1 as the first argument the screen takes the six-digit short password; the
        // long-password test passes 2 and types into et_paypwd_input_pwd.
        run.route("verifyPwd", ControllerJsonBuilder.getVerifyPwdJson(1, 1, "u1"));
        VerifyPwdActivity activity = run.next(VerifyPwdActivity.class);
        typePwd(activity, R.id.et_payshorty_pwd, "654321");
        waitForRefusal(activity);

        typePwd(activity, R.id.et_payshorty_pwd, "123456");
        run.waitForResult();
        assertTrue(run.results.get(0).isSuccess);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLongPasswordIsCheckedAsItsMd5() throws Exception {
        // Typing alone does not send the long password; it is sent only when btn_done is clicked.
        run.route("verifyPwd", ControllerJsonBuilder.getVerifyPwdJson(2, 1, null));
        VerifyPwdActivity activity = run.next(VerifyPwdActivity.class);
        type(activity, R.id.et_paypwd_input_pwd, "wrong");
        click(activity, R.id.btn_done);
        waitForRefusal(activity);

        type(activity, R.id.et_paypwd_input_pwd, "longSecret1");
        click(activity, R.id.btn_done);
        run.waitForResult();
        // Only "longSecret1", whose MD5 matches the stored value, passes.
        assertEquals("000000", run.results.get(0).code);
    }
}
