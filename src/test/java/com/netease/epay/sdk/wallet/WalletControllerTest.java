/*
 * Tests the wallet entry opened from a game's plain Activity. setUp seeds one card, a 12.5
 * balance, two red papers and a fingerprint token, starts the run and routes "wallet". Tests open
 * the wallet's screens through run.open and keep their controllers in home and manager, which
 * tearDown destroys, manager first, before stopping the run. The tests cover the home figures and
 * refresh broadcast, a reply from the server with no balance, changing the password, pausing
 * fingerprint pay, the protection switch and changing the secure phone.
 */
package com.netease.epay.sdk.wallet;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.closeRisk.CloseRiskTransparentActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.SetPwdActivity;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class WalletControllerTest {
    private final EpayRun run = new EpayRun();
    /** The wallet's screens, kept open by the SDK until they are destroyed. */
    private ActivityController<AccountDetailActivity> home;
    /**
     * Set by payManagement; left null in tests that open only home.
     */
    private ActivityController<WalletPayManagerActivity> manager;

    @Before
    public void setUp() throws Exception {
        // The card has a quickPayId, and its number ends in 0128.
        EpayStore.Card card = new EpayStore.Card();
        card.quickPayId = "qp1";
        card.cardNo = "6222021234567890128";
        run.account.cards.add(card);
        run.account.balance = new BigDecimal("12.5");
        run.account.redPaperCount = 2;
        run.account.fingerprintToken = "device1";
        run.start();
        // From the game's main screen, a plain Activity.
        run.route("wallet", Robolectric.buildActivity(Activity.class).setup().get(), new JSONObject().put("pk", run.server.store.publicKey()));
    }

    @After
    public void tearDown() {
        // Screens are destroyed in the reverse of the order they were opened, and a screen a test
        // already destroyed, as the first test does with home, is skipped.
        for (ActivityController<?> screen : new ActivityController<?>[]{manager, home}) {
            if (screen != null && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        run.stop();
    }

    private static String text(View root, int id) {
        // Throws NullPointerException if the id is not in the tree under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private WalletPayManagerActivity payManagement() throws Exception {
        home = run.open(AccountDetailActivity.class);
        // Clicking pay management leads to the manager screen, which run.open then brings up; both
        // controllers are kept for tearDown.
        click(home.get(), R.id.rl_paymanage);
        manager = run.open(WalletPayManagerActivity.class);
        return manager.get();
    }

    @Test
    public void homeShowsTheFiguresRefreshesAndEnds() throws Exception {
        home = run.open(AccountDetailActivity.class);
        View root = home.get().getWindow().getDecorView();
        // The 12.5 balance shows with two decimals; one card shows as "1张" and two red papers as
        // "2个".
        assertEquals("12.50", text(root, R.id.tvBalanceAmount));
        assertEquals("1张", text(root, R.id.tvCardsCount));
        assertEquals("2个", text(root, R.id.tvRedPapersCount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_deposit).getVisibility());

        // After clearing realName and the red-paper count, the refresh broadcast reloads home: the
        // balance reads 余额不可用, the red-paper count is blank and the deposit button is gone.
        run.account.realName = null;
        run.account.redPaperCount = 0;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("epaysdk.wallet.refresh"));
        TestFlow.idleUntil(() -> text(root, R.id.tvBalanceAmount).equals("余额不可用"));
        assertEquals("", text(root, R.id.tvRedPapersCount));
        assertEquals(View.GONE, root.findViewById(R.id.btn_deposit).getVisibility());

        // Destroying home ends the wallet flow with 000000.
        home.pause().stop().destroy();
        assertEquals("000000", run.results.get(0).code);
    }

    @Test
    public void aReloadWithoutTheBalanceShowsItUnavailable() throws Exception {
        home = run.open(AccountDetailActivity.class);
        View root = home.get().getWindow().getDecorView();
        // This replaces the server's main.htm answer with one that has counts but no balance
        // field.
        run.server.add("main.htm", (account, request) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("cardCount", "1");
            answer.addProperty("hongbaoCount", "0");
            return answer;
        });
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("epaysdk.wallet.refresh"));
        TestFlow.idleUntil(() -> text(root, R.id.tvBalanceAmount).equals("余额不可用"));
    }

    @Test
    public void payManagementChangesThePasswordAndClosesFingerprintPay() throws Exception {
        WalletPayManagerActivity manager = payManagement();
        click(manager, R.id.tv_modify_pwd);
        // Changing the password first checks the current short password, then takes the new one
        // twice.
        typePwd(run.next(VerifyPwdActivity.class), R.id.et_payshorty_pwd, "123456");
        SetPwdActivity setPwd = run.next(SetPwdActivity.class);
        typePwd(setPwd, R.id.et_payshorty_pwd, "135790");
        typePwd(setPwd, R.id.et_payshorty_pwd, "135790");
        // The store updates after the request answers, so the assertion waits for it.
        TestFlow.idleUntil(() -> "135790".equals(run.account.shortPwd));
        assertEquals("135790", run.account.shortPwd);

        CheckBox finger = manager.findViewById(R.id.cb_finger_status);
        // The switch starts checked, matching the token seeded in setUp.
        assertTrue(finger.isChecked());
        click(manager, R.id.v_switch_finger);
        TestFlow.idleUntil(() -> manager.getSupportFragmentManager().findFragmentByTag("closeFinger_confirm") != null);
        DialogFragment confirm = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("closeFinger_confirm");
        // The confirm dialog's own window holds the 暂停使用 button, so the click looks there instead
        // of in the activity.
        EpayRun.clickText(confirm.getDialog().getWindow().getDecorView(), "暂停使用");
        TestFlow.idleUntil(() -> !finger.isChecked());
        // Pausing fingerprint pay clears the token on the server.
        assertNull(run.account.fingerprintToken);
    }

    @Test
    public void protectionSwitchTurnsProtectionOffAndOn() throws Exception {
        WalletPayManagerActivity manager = payManagement();
        // A checked box here means protection is off: it starts unchecked while pwdProtect is on.
        CheckBox off = manager.findViewById(R.id.cb_gen_status);
        assertFalse(off.isChecked());
        click(manager, R.id.v_close_gen);
        // Each toggle passes through CloseRiskTransparentActivity before the switch changes.
        run.next(CloseRiskTransparentActivity.class);
        TestFlow.idleUntil(() -> off.isChecked());
        assertFalse(run.account.pwdProtect);

        click(manager, R.id.v_close_gen);
        run.next(CloseRiskTransparentActivity.class);
        TestFlow.idleUntil(() -> !off.isChecked());
        assertTrue(run.account.pwdProtect);
    }

    /** From pay management through the password to the new phone's page, phone typed in. */
    private BindNewPhoneActivity newPhonePage(WalletPayManagerActivity manager, String phone) throws Exception {
        // The path goes through the entrance screen, the change-phone choice and the short
        // password before reaching the new-phone page.
        click(manager, R.id.tvModifySecurePhoneNo);
        run.next(ChangePhoneEntranceActivity.class);
        click(run.next(ChangePhoneActivity.class), R.id.epaysdk_line_1);
        typePwd(run.next(VerifyPwdActivity.class), R.id.et_payshorty_pwd, "123456");
        BindNewPhoneActivity bind = run.next(BindNewPhoneActivity.class);
        type(bind, R.id.epaysdk_etPhone, phone);
        return bind;
    }

    @Test
    public void securePhoneChangesThroughSmsAfterBackOnItsPagesEndedTheFlow() throws Exception {
        WalletPayManagerActivity manager = payManagement();
        // The account's phone 13812345678 shows masked as 138****5678.
        assertEquals("138****5678", ((TextView) manager.findViewById(R.id.tvMaskPhoneNo)).getText().toString());
        // Backing out of the new-phone page ends the modifyPhone flow, so the router no longer has
        // a controller under that name.
        newPhonePage(manager, "13900001111").onBackPressed();
        assertNull(ControllerRouter.getController("modifyPhone"));
        // A second attempt with another phone reaches the SMS page, and backing out there also
        // ends the flow.
        click(newPhonePage(manager, "13900002222"), R.id.epaysdk_btnOk);
        run.next(VerifyPhoneActivity.class).onBackPressed();
        assertNull(ControllerRouter.getController("modifyPhone"));

        // The third attempt goes through, and the code sent to the new phone finishes the change.
        click(newPhonePage(manager, "13900001111"), R.id.epaysdk_btnOk);
        VerifyPhoneActivity verify = run.next(VerifyPhoneActivity.class);
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13900001111") != null);
        type(verify, R.id.et_input_sms, run.server.store.lastSmsCode("13900001111"));
        click(verify, R.id.btn_done);
        TextView mask = manager.findViewById(R.id.tvMaskPhoneNo);
        // The manager screen updates its masked phone once the change is done.
        TestFlow.idleUntil(() -> mask.getText().toString().equals("139****1111"));
        assertEquals("139****1111", mask.getText().toString());
        assertEquals("13900001111", run.account.mobile);
    }
}
