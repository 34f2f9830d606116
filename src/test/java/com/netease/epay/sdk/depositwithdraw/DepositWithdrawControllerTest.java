/*
 * Runs the deposit and withdraw flows against EpayRun's fake server, starting from one card and a
 * balance of 100.00. open sets the business type in CoreData before routing "dw", then passes
 * through DWTransparentActivity to reach the main page. Each test types an amount, confirms with a
 * short password or an SMS code, and checks both the reported code and the server-side balance.
 * pickInSheet serves the phone card form, whose choices are made in dialogs.
 */
package com.netease.epay.sdk.depositwithdraw;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static com.netease.epay.sdk.EpayRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositPhoneOilCardActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositPhoneOilCardSuccActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        // The card and balance must be set before start; every expected balance below is computed
        // from this 100.00.
        run.addCard();
        run.account.balance = new BigDecimal("100.00");
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private DepositWithdrawActivity open(BizType biz) throws Exception {
        // Both deposit and withdraw route "dw", so CoreData.biz must be set first to choose
        // between them.
        CoreData.biz = biz;
        run.route("dw", ControllerJsonBuilder.getDepositWithdrawJson(true));
        // DWTransparentActivity opens first; only the page after it is returned.
        run.next(DWTransparentActivity.class);
        return run.next(DepositWithdrawActivity.class);
    }

    /** Picks the row of the sheet shown last. */
    private static void pickInSheet(int position) throws InterruptedException {
        // Waits for the newest dialog to be showing, because the click that opens it takes effect
        // asynchronously. The row index is also passed as the item id.
        TestFlow.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.lv)).performItemClick(null, position, position);
    }

    @Test
    public void aDepositWithTheShortPasswordCompletes() throws Exception {
        DepositWithdrawActivity page = open(BizType.BIZ_DEPOSIT);
        type(page, R.id.et_amount, "50");
        click(page, R.id.btn_next);
        // Typing the six-digit short password submits the deposit without a separate button;
        // 100.00 plus 50 gives 150.00.
        typePwd(page, R.id.et_payshorty_pwd, "123456");

        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        assertEquals(new BigDecimal("150.00"), run.account.balance);
    }

    @Test
    public void aWithdrawalWithAnSmsCodeCompletesAndShowsItsResult() throws Exception {
        // Clearing the short password makes the withdrawal confirm with an SMS code instead.
        run.account.shortPwd = null;
        DepositWithdrawActivity page = open(BizType.BIZ_WITHDRAW);
        type(page, R.id.et_amount, "30.5");
        click(page, R.id.btn_next);
        // The code is read only once the fake server has issued one for the account's mobile.
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13812345678") != null);
        type(page, R.id.et_input_sms, run.server.store.lastSmsCode("13812345678"));
        click(page, R.id.btn_done);

        WithdrawSuccActivity result = run.next(WithdrawSuccActivity.class);
        // The result page shows the amount as typed, 30.5 with its unit, and the bank with the
        // card's last four digits.
        assertEquals("30.5元", ((TextView) result.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("工商银行 尾号0128", ((TextView) result.findViewById(R.id.tv_bank_info)).getText().toString());
        click(result, R.id.btn_withdraw_done);
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        // 100.00 minus 30.5 leaves 69.50. BigDecimal.equals also compares scale, so the balance
        // must keep two decimals for this to pass.
        assertEquals(new BigDecimal("69.50"), run.account.balance);
    }

    @Test
    public void aPhoneCardDepositCompletes() throws Exception {
        DepositWithdrawActivity page = open(BizType.BIZ_DEPOSIT);
        click(page, R.id.tv_recharge_card);
        DepositPhoneOilCardActivity form = run.next(DepositPhoneOilCardActivity.class);
        // The agreement text changes from its initial value once the form has loaded its data; the
        // title-bar button is checked only after that.
        TestFlow.idleUntil(() -> !"充值即同意相关协议".contentEquals(((TextView) form.findViewById(R.id.tv_agreement)).getText()));
        assertTrue(form.findViewById(R.id.tv_titlebar_done).isShown());
        click(form, R.id.tv_titlebar_done);
        // The title-bar button opens the safety tips in a WebViewActivity, identified here by its
        // titleName extra.
        Intent tips = shadowOf(form).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("充值卡安全提示", tips.getStringExtra("titleName"));
        click(form, R.id.ll_card_type);
        // Picks the first card type, then the second face value, each from its own sheet.
        pickInSheet(0);
        click(form, R.id.ll_card_value);
        pickInSheet(1);
        type(form, R.id.et_card_num, "12345678901234567");
        type(form, R.id.et_card_password, "123456789012345678");
        click(form, R.id.btn_deposit);

        DepositPhoneOilCardSuccActivity done = run.next(DepositPhoneOilCardSuccActivity.class);
        // The success page shows 98.00 credited, and the balance rises by that amount, from 100.00
        // to 198.00.
        assertEquals("98.00元", ((TextView) view(done, R.id.tv_amount)).getText().toString());
        click(done, R.id.btn_withdraw_done);
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        assertEquals(new BigDecimal("198.00"), run.account.balance);
    }
}
