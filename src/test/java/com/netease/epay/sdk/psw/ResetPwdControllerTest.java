/*
 * Tests the password reset flow. setUp adds a card whose phone is 13912345678, starts the run and
 * routes "resetPwd", so each test begins on ForgetPwdActivity. One path verifies an SMS code and
 * then the card's details; the other gives a name and identity number. Both end in setNewPassword,
 * which types 246810 twice on SetPwdActivity and checks both the success result and the short
 * password stored on the server.
 */
package com.netease.epay.sdk.psw;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;
import com.netease.epay.sdk.sms.VerifySmsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        // The card's phone differs from the account's 13812345678: the SMS goes to the account's
        // phone, while card validation types the card's phone.
        run.addCard().mobile = "13912345678";
        run.start();
        run.route("resetPwd", ControllerJsonBuilder.getResetPwdJson(false, 1));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void setNewPassword() throws Exception {
        SetPwdActivity setPwd = run.next(SetPwdActivity.class);
        // The first entry sets the new password and the second confirms it; only then does the
        // flow finish.
        typePwd(setPwd, R.id.et_payshorty_pwd, "246810");
        typePwd(setPwd, R.id.et_payshorty_pwd, "246810");
        run.waitForResult();
        assertTrue(run.results.get(0).isSuccess);
        assertEquals("246810", run.account.shortPwd);
    }

    @Test
    public void smsAndCardSetANewShortPassword() throws Exception {
        click(run.next(ForgetPwdActivity.class), R.id.rlFirst);
        VerifySmsActivity sms = run.next(VerifySmsActivity.class);
        click(sms, R.id.btn_send_sms);
        // The code is typed only after the store has recorded one for the account's phone.
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13812345678") != null);
        type(sms, R.id.et_input_sms, run.server.store.lastSmsCode("13812345678"));
        click(sms, R.id.btn_done);
        ValidateCardActivity cards = run.next(ValidateCardActivity.class);
        // This button id comes from the card module's R, not this package's.
        click(cards, com.netease.epay.sdk.card.R.id.btn_forgetpwdhome_next_c);
        // The validate page is recognised by the fragment's simple class name.
        TestFlow.idleUntil(() -> cards.getCurrentFragment().getClass().getSimpleName().equals("ForgetPwdValidateFragment"));
        type(cards, R.id.et_card_number, "6222021234567890128");
        type(cards, R.id.et_cert_no, "11010119900307123X");
        type(cards, R.id.et_mobile, "13912345678");
        click(cards, R.id.btn_next);
        setNewPassword();
    }

    @Test
    public void identityAndFaceSetANewShortPassword() throws Exception {
        ForgetPwdActivity forget = run.next(ForgetPwdActivity.class);
        click(forget, R.id.rlSecond);
        // IdentifyFragment must be current before its name and identity fields exist.
        TestFlow.idleUntil(() -> forget.getCurrentFragment().getClass().getSimpleName().equals("IdentifyFragment"));
        type(forget, R.id.etName, "张三");
        type(forget, R.id.etIdentity, "11010119900307123X");
        click(forget, R.id.btnNext);
        setNewPassword();
    }
}
