/*
 * Robolectric tests that drive the "confirmID" flow end to end on an EpayRun harness and check
 * what its server stored on the account. Before the run starts, setUp clears the account's mobile,
 * short password, real name and identity number. activateUpToSms then walks PrepareActivity,
 * SetPwdActivity and ConfirmIDActivity in that order and waits until the server has sent a code.
 * Each test then types an SMS code, checks the account fields and the run's results, and the run
 * is stopped after every test.
 */
package com.netease.epay.sdk.acid;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.acid.ui.ConfirmIDActivity;
import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.SetPwdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmIdControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        // These are set before run.start(), so every test begins with an account that has none of
        // the values the flow fills in. A test may still change a field before activateUpToSms, as
        // the refusal test does.
        run.account.mobile = null;
        run.account.shortPwd = null;
        run.account.realName = null;
        run.account.identityNo = null;
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Runs activation up to the SMS step; returns the activation screen and the code sent. */
    private ConfirmIDActivity activateUpToSms() throws Exception {
        run.route("confirmID", new JSONObject());
        run.next(PrepareActivity.class);
        SetPwdActivity setPwd = run.next(SetPwdActivity.class);
        // Both entries are 135790, the value the first test later expects as the account's short
        // password.
        typePwd(setPwd, R.id.et_payshorty_pwd, "135790");
        typePwd(setPwd, R.id.et_payshorty_pwd, "135790");
        ConfirmIDActivity confirm = run.next(ConfirmIDActivity.class);
        type(confirm, R.id.etName, "李四");
        type(confirm, R.id.etIdentity, "11010119900307123X");
        type(confirm, R.id.etPhone, "13900001111");
        click(confirm, R.id.btnNext);
        // Blocks until the server has recorded a code for this phone, so callers can read
        // lastSmsCode without getting null.
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13900001111") != null);
        return confirm;
    }

    @Test
    public void activationTakesTheNewShortPasswordAndTheSentCodeNotAWrongOne() throws Exception {
        ConfirmIDActivity confirm = activateUpToSms();
        String code = run.server.store.lastSmsCode("13900001111");

        // Picks a code that always differs from the one sent: 000000, or 111111 when the sent code
        // happens to be 000000.
        type(confirm, R.id.et_input_sms, code.equals("000000") ? "111111" : "000000");
        click(confirm, R.id.btn_done);
        // A wrong code only brings up the netError dialog. The account gets no real name and no
        // result is reported, so the same screen can retry with the right code.
        TestFlow.idleUntil(() -> confirm.getSupportFragmentManager().findFragmentByTag("netError") != null);
        assertNull(run.account.realName);
        assertTrue(run.results.isEmpty());

        type(confirm, R.id.et_input_sms, code);
        click(confirm, R.id.btn_done);
        run.waitForResult();
        assertTrue(run.results.get(0).isSuccess);
        assertEquals("李四", run.account.realName);
        assertEquals("13900001111", run.account.mobile);
        assertEquals("135790", run.account.shortPwd);
    }

    @Test
    public void aShortPasswordTheServerRefusesEndsWithItsCode() throws Exception {
        // The account already holds 111111. The flow ends with code 018008 and leaves the stored
        // password at 111111 rather than 135790.
        run.account.shortPwd = "111111";
        ConfirmIDActivity confirm = activateUpToSms();
        type(confirm, R.id.et_input_sms, run.server.store.lastSmsCode("13900001111"));
        click(confirm, R.id.btn_done);
        run.waitForResult();
        assertEquals("018008", run.results.get(0).code);
        assertEquals("111111", run.account.shortPwd);
    }
}
