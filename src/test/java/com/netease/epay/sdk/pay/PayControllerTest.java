/*
 * Drives the payment flow end to end under Robolectric against the in-process EpayStore server
 * that EpayRun holds. Each test seeds a 100.00 balance and one 30.00 order, routes "pay", then
 * moves through the screens by clicking and typing. It finishes by checking the first result code,
 * the order's state and the balance on the server. The helpers chain together: cashier() reaches
 * the pay page, choose() and discount() change the way to pay or the discount and wait for the
 * page to change, and leaveResult() backs out of the result page and returns the code. Screens
 * change only after asynchronous requests, so every wait goes through TestFlow.idleUntil.
 */
package com.netease.epay.sdk.pay;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static com.netease.epay.sdk.EpayRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard1Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCard3Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own run, account, server
     * and result list, and tearDown stops it.
     */
    private final EpayRun run = new EpayRun();
    /**
     * The same object is added to run.account.orders, so a test can change its amount or
     * autoRenewal before cashier() and read its state after paying.
     */
    private final EpayStore.Order order = new EpayStore.Order();

    @Before
    public void setUp() throws Exception {
        // With 100.00 and a 29.00 balance payment in the first test, 71.00 is left; card payments
        // leave it at 100.00.
        run.account.balance = new BigDecimal("100.00");
        order.orderId = "o1";
        order.name = "月卡";
        // cashier() expects the info screen to show this as "30.00" (toPlainString), and the
        // auto-renewal line quotes the same "30.00".
        order.amount = new BigDecimal("30.00");
        // Tests expect PAID after a successful payment and WAIT_PAY after a refused one.
        order.state = "WAIT_PAY";
        run.account.orders.add(order);
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The order shown, then the cashier with its pay page. */
    private PayingActivity cashier() throws Exception {
        // The store's public key goes in under "pk"; the order info screen opens before the
        // cashier.
        run.route("pay", new JSONObject().put("pk", run.server.store.publicKey()));
        OrderInfoActivity info = run.next(OrderInfoActivity.class);
        TextView amount = view(info, R.id.tv_order_amount);
        // The amount appears only after the order request answers, so the comparison waits for
        // non-empty text.
        TestFlow.idleUntil(() -> amount.length() > 0);
        assertEquals(order.amount.toPlainString(), amount.getText().toString());
        click(info, R.id.btn_pay);
        PayingActivity cashier = run.next(PayingActivity.class);
        // The cashier hosts its pages in fragment_content; callers get it only once PayFragment is
        // showing there.
        TestFlow.idleUntil(() -> page(cashier) instanceof PayFragment);
        return cashier;
    }

    private static Fragment page(PayingActivity cashier) {
        // Returns whatever fragment currently fills fragment_content, or null if there is none.
        return cashier.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Picks the way to pay named text on the pay page. */
    private static void choose(PayingActivity cashier, String text) throws Exception {
        // The current page is captured so the wait below can tell when a different one has
        // replaced it.
        Fragment before = page(cashier);
        // The click is retried until clickText reports that it found text on the page, because the
        // list may still be filling in.
        TestFlow.idleUntil(() -> EpayRun.clickText(before.getView(), text));
        // The new page must be in place and have a view before callers look up widgets on it.
        TestFlow.idleUntil(() -> page(cashier) != before && page(cashier).getView() != null);
    }

    /** Picks the discount at position on the discount page; the pay page shows the amount to pay. */
    private static String discount(PayingActivity cashier, int position) throws Exception {
        click(cashier, R.id.tv_discount);
        ExpandableListView discounts = view(cashier, R.id.lvDiscount);
        // The position is passed as both the position and the id of the clicked item.
        discounts.performItemClick(null, position, position);
        // Picking a discount returns to PayFragment. The amount read there follows the current way
        // to pay: for example, position 1 with the card gives ¥28.00 and position 0 with the
        // balance gives ¥29.00.
        TestFlow.idleUntil(() -> page(cashier) instanceof PayFragment);
        return ((TextView) view(cashier, R.id.tv_pay_amount)).getText().toString();
    }

    /** Leaves the result page of the payment; the flow ends. */
    private String leaveResult(PayingActivity cashier) throws Exception {
        TestFlow.idleUntil(() -> page(cashier) instanceof PayResultFragment);
        // A back press on the result page ends the flow, and waitForResult then blocks until the
        // SDK has reported a result.
        cashier.onBackPressed();
        run.waitForResult();
        return run.results.get(0).code;
    }

    @Test
    public void theOrderIsPaidWithADiscountAndItsResultPageShowsTheAutoRenewalAndOpensFingerprintPay() throws Exception {
        // With autoRenewal set, the result page shows the renewal line that is checked below.
        order.autoRenewal = true;
        run.addCard();
        // The fingerprint service's shadow is set up with hardware present and one enrolled
        // fingerprint; authenticationSucceeds later completes the scan.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PayingActivity cashier = cashier();
        assertEquals("¥28.00", discount(cashier, 1));
        choose(cashier, "余额（¥100.00）");
        // After switching to the balance, the pay page shows the full 30.00 again before a new
        // discount is picked.
        assertEquals("¥30.00", ((TextView) view(cashier, R.id.tv_pay_amount)).getText().toString());
        assertEquals("¥29.00", discount(cashier, 0));
        typePwd(cashier, R.id.et_payshorty_pwd, "123456");

        TextView autoRenewal = view(cashier, R.id.tv_auto_renewal);
        TestFlow.idleUntil(() -> autoRenewal.getVisibility() == View.VISIBLE);
        assertEquals("开通自动续费：月卡，每期 30.00 元", autoRenewal.getText().toString());
        click(cashier, R.id.btn_open_now);
        // The finger page with tvFinger is looked up before the shadow sensor reports success.
        view(cashier, R.id.tvFinger);
        sensor.authenticationSucceeds();
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        assertNotNull(run.account.fingerprintToken);
        assertEquals("PAID", order.state);
        // 100.00 − 29.00 (balance payment after discount 0) = 71.00.
        assertEquals(new BigDecimal("71.00"), run.account.balance);
    }

    @Test
    public void leavingTheAddCardScreenWithoutACardPaysWithTheCardShown() throws Exception {
        run.addCard();
        PayingActivity cashier = cashier();
        // The card added above is listed under this label.
        choose(cashier, "工商银行 尾号0128");
        EpayRun.clickText(page(cashier).getView(), "添加银行卡付款");
        CardPayActivity cardPay = run.next(CardPayActivity.class);
        // The bank item may not be listed yet, so the click is retried.
        TestFlow.idleUntil(() -> EpayRun.clickText(cardPay.getCurrentFragment().getView(), "招商银行"));
        TestFlow.idleUntil(() -> cardPay.getCurrentFragment() instanceof PayAddCard1Fragment);
        // Two back presses, each followed by running the main looper, bring up the exitConfirm
        // dialog; choosing 退出 there finishes the card screen.
        cardPay.onBackPressed();
        ShadowLooper.idleMainLooper();
        cardPay.onBackPressed();
        ShadowLooper.idleMainLooper();
        EpayRun.clickText(cardPay.getSupportFragmentManager().findFragmentByTag("exitConfirm").getView(), "退出");
        assertTrue(cardPay.isFinishing());

        // Back on the cashier, the card chosen earlier pays, so the balance stays 100.00.
        typePwd(cashier, R.id.et_payshorty_pwd, "123456");
        assertEquals("000000", leaveResult(cashier));
        assertEquals("PAID", order.state);
        assertEquals(new BigDecimal("100.00"), run.account.balance);
    }

    @Test
    public void aCardPaymentTheBankRefusesShowsTheFailurePage() throws Exception {
        // Only this amount differs from the card tests that pass, and here the test expects the
        // refusal path.
        order.amount = new BigDecimal("6000.00");
        run.addCard();
        PayingActivity cashier = cashier();
        choose(cashier, "工商银行 尾号0128");
        typePwd(cashier, R.id.et_payshorty_pwd, "123456");
        // The failure page is found by its tag "payFail" and names the card that was refused.
        TestFlow.idleUntil(() -> cashier.getSupportFragmentManager().findFragmentByTag("payFail") != null);
        assertEquals("工商银行 尾号0128", ((TextView) view(cashier, R.id.tv_bank)).getText().toString());
        click(cashier, R.id.tv_finish);

        run.waitForResult();
        // The order stays unpaid after the refusal code.
        assertEquals("024072", run.results.get(0).code);
        assertEquals("WAIT_PAY", order.state);
    }

    /** Types the card number, goes on through the holder page and signs with the SMS code. */
    private void signCard(CardPayActivity cardPay) throws Exception {
        // The number ends in 0128, which matches the card label used in these tests.
        type(cardPay, R.id.et_card_number, "6222021234567890128");
        click(cardPay, R.id.btn_next);
        TextView mobile = view(cardPay, R.id.et_mobile);
        // The holder page fills in the phone itself; pressing next before that happens would move
        // on without it.
        TestFlow.idleUntil(() -> mobile.length() > 0);
        click(cardPay, R.id.btn_next);
        TestFlow.idleUntil(() -> cardPay.getCurrentFragment() instanceof PayAddCard3Fragment);
        // The SMS code is read back from the store, which records the last code sent to each
        // phone.
        type(cardPay, R.id.et_input_sms, run.server.store.lastSmsCode("13812345678"));
        click(cardPay, R.id.btn_done);
        // The card screen finishes once signing succeeds; control then returns to the cashier.
        TestFlow.idleUntil(cardPay::isFinishing);
    }

    @Test
    public void aCardAddedWhilePayingPaysTheOrder() throws Exception {
        PayingActivity cashier = cashier();
        Fragment before = page(cashier);
        EpayRun.clickText(before.getView(), "添加银行卡付款");
        CardPayActivity cardPay = run.next(CardPayActivity.class);
        signCard(cardPay);
        // The account had no card before, so signing added exactly one.
        assertEquals(1, run.account.cards.size());

        // The cashier replaces its page after the card screen closes, and the password is typed
        // only once that page is ready.
        TestFlow.idleUntil(() -> page(cashier) != before && page(cashier).getView() != null);
        typePwd(cashier, R.id.et_payshorty_pwd, "123456");
        assertEquals("000000", leaveResult(cashier));
        // The new card paid, so the balance is unchanged.
        assertEquals(new BigDecimal("100.00"), run.account.balance);
    }

    @Test
    public void aCardToSignAgainIsSignedWhilePayingOnlyWithItsOwnNumber() throws Exception {
        EpayStore.Card card = run.addCard();
        // With reSign set, the add-card screen lists this card marked （重新签约）.
        card.reSign = true;
        PayingActivity cashier = cashier();
        EpayRun.clickText(page(cashier).getView(), "添加银行卡付款");
        CardPayActivity cardPay = run.next(CardPayActivity.class);
        TestFlow.idleUntil(() -> EpayRun.clickText(cardPay.getCurrentFragment().getView(), "工商银行 尾号0128（重新签约）"));
        TestFlow.idleUntil(() -> cardPay.getCurrentFragment() instanceof PayAddCard1Fragment);
        // The guide text asks for the number ending in 0128, and the hint names the card's bank
        // and type once it has loaded.
        assertEquals("请输入尾号0128的银行卡卡号", ((TextView) view(cardPay, R.id.tv_top_guide)).getText().toString());
        TextView number = view(cardPay, R.id.et_card_number);
        TestFlow.idleUntil(() -> "工商银行 储蓄卡".contentEquals(number.getHint()));
        // A number with a different ending is refused with OnlyMessageFragment, and the first page
        // stays current.
        type(cardPay, R.id.et_card_number, "6222021234567890136");
        click(cardPay, R.id.btn_next);
        TestFlow.idleUntil(() -> cardPay.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment") != null);
        assertTrue(cardPay.getCurrentFragment() instanceof PayAddCard1Fragment);

        signCard(cardPay);
        assertEquals(1, run.account.cards.size());
        // Signing with the right number keeps a single card and clears reSign.
        assertFalse(card.reSign);
    }

    @Test
    public void anOnlineBankPaymentLoadsTheBanksPageAndTakesItsResult() throws Exception {
        // The bank id is passed as bankId, and the loaded URL must contain it together with the
        // order id o1.
        run.route("h5onlinebank", new JSONObject().put("bankId", "ICBC"));
        H5OnLineBankPayActivity bank = run.next(H5OnLineBankPayActivity.class);
        TestFlow.idleUntil(() -> bank.getCurrentFragment() != null && bank.getCurrentFragment().getView() != null);
        WebView page = bank.getCurrentFragment().getView().findViewById(R.id.webView);
        TestFlow.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("ICBC/pay?orderId=o1"));
        // dispatch returns true when the page accepts the cyberBankPayResult call; a SUCCESS
        // result ends the flow with 000000 and closes the screen.
        assertTrue(Hybrid.dispatch(bank, "cyberBankPayResult", new JSONObject().put("payResult", "SUCCESS")));

        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        assertTrue(bank.isFinishing());
    }

    /** Types the phone on the bind page, has a code sent to it and confirms the code. */
    private void bindCode(PayingActivity cashier, String phone) throws Exception {
        // The code is read from the store for the same phone that was typed.
        type(cashier, R.id.etAccount, phone);
        click(cashier, R.id.btnSendSms);
        // The page keeps the phone the code went to once the send's answer is in.
        TestFlow.idleUntil(() -> phone.equals(ReflectionHelpers.getField(page(cashier), "verifyMobile")));
        type(cashier, R.id.etInputSms, run.server.store.lastSmsCode(phone));
        click(cashier, R.id.btn_done);
    }

    @Test
    public void aPayAccountWithoutPhoneIsBoundWithAnSmsCodeThenPaysWithOne() throws Exception {
        // With no phone and no short password, the cashier starts on the bind page instead of the
        // pay page.
        run.account.mobile = null;
        run.account.shortPwd = null;
        // A second account already holds 13700000000, which the first bind attempt uses.
        EpayStore.Account other = new EpayStore.Account();
        other.mobile = "13700000000";
        run.server.store.addAccount(other);
        // autoPopCheckoutPage takes the flow straight from the order info screen to the cashier
        // without a click.
        run.route("pay", new JSONObject().put("autoPopCheckoutPage", true));
        run.next(OrderInfoActivity.class);
        PayingActivity cashier = run.next(PayingActivity.class);
        bindCode(cashier, "13700000000");
        // After the code for the other account's phone is confirmed, btn_right leads back to
        // binding, this time with a new phone.
        click(cashier, R.id.btn_right);
        bindCode(cashier, "13912345678");
        click(cashier, R.id.btn_confirm);
        TestFlow.idleUntil(() -> page(cashier) instanceof PayFragment);
        // Confirming binds 13912345678 to this account and returns to the pay page.
        assertEquals("13912345678", run.account.mobile);

        click(cashier, R.id.btn_pay);
        // The hint masks the middle four digits of the bound phone.
        assertEquals("验证码将发送至 139 **** 5678", ((TextView) view(cashier, R.id.tv_hint)).getText().toString());
        TestFlow.idleUntil(() -> run.server.store.lastSmsCode("13912345678") != null);
        type(cashier, R.id.et_input_sms, run.server.store.lastSmsCode("13912345678"));
        click(cashier, R.id.btn_done);
        assertEquals("000000", leaveResult(cashier));
        // 100.00 − 30.00 with no discount picked = 70.00.
        assertEquals(new BigDecimal("70.00"), run.account.balance);
    }
}
