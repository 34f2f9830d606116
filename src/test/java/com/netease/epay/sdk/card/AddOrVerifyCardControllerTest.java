/*
 * Drives the add-card flow end to end through EpayRun, whose fake server keeps the account that
 * the assertions inspect. Routing "card" opens AddCardActivity, and each test walks its fragments
 * by typing into fields and clicking buttons. TestFlow.idleUntil covers page changes that arrive
 * asynchronously. Results reported to the caller collect in run.results, and run.waitForResult
 * blocks until one is there. run.start must precede any routing, and run.stop ends each test.
 * leaveFirstPage is the shared entry for the tests of the stay-or-leave dialog.
 */
package com.netease.epay.sdk.card;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.type;
import static com.netease.epay.sdk.EpayRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankListFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class AddOrVerifyCardControllerTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own runner.
     */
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
    public void aCardIsAddedThroughBankListHolderDetailsAndSms() throws Exception {
        run.route("card", ControllerJsonBuilder.getCardJson(false, 3, null));
        AddCardActivity activity = run.next(AddCardActivity.class);
        // clickText returns false until the bank list shows the label, so idleUntil keeps retrying
        // it until the click lands.
        TestFlow.idleUntil(() -> EpayRun.clickText(activity.getCurrentFragment().getView(), "工商银行"));
        type(activity, R.id.et_card_number, "6222021234567890128");
        click(activity, R.id.btn_next);
        TestFlow.idleUntil(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("OnlyAddCard2Fragment"));
        TextView mobile = view(activity, R.id.et_mobile);
        // The mobile field is read only after it holds text, because the page fills it after the
        // fragment appears.
        TestFlow.idleUntil(() -> mobile.length() > 0);
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_cert_no, "11010119900307123X");
        click(activity, R.id.btn_next);
        TestFlow.idleUntil(() -> activity.getCurrentFragment() instanceof OnlyAddCard3Fragment);
        // The SMS code is taken from the fake server's store for the account's mobile, so the test
        // types the code that server actually issued.
        type(activity, R.id.et_input_sms, run.server.store.lastSmsCode("13812345678"));
        click(activity, R.id.btn_done);

        run.waitForResult();
        ControllerResult result = run.results.get(0);
        assertTrue(result.isSuccess);
        // Exactly one card must be stored, with the typed number and the mobile the page filled
        // in. The event's quickPayId must match that stored card, and the mobile comes back with
        // its middle four digits masked.
        assertEquals(1, run.account.cards.size());
        EpayStore.Card card = run.account.cards.get(0);
        assertEquals("6222021234567890128", card.cardNo);
        assertEquals("13812345678", card.mobile);
        assertEquals(card.quickPayId, ((CardActivityEvent) result.obj).quickPayId);
        assertEquals("138****5678", result.otherParams.optString("mobilePhone"));
    }

    /** Starts adding a card and leaves its first page once the page has its banks and knows what to say then. */
    private AddCardActivity leaveFirstPage() throws Exception {
        run.route("card", ControllerJsonBuilder.getCardJson(false, 3, null));
        AddCardActivity activity = run.next(AddCardActivity.class);
        // Uses reflection on private fields to wait until both the activity's retentionInfos and
        // the current fragment's bankJson are set, so back is pressed only after both have loaded.
        TestFlow.idleUntil(() -> ReflectionHelpers.getField(activity, "retentionInfos") != null
                && ReflectionHelpers.getField(activity.getCurrentFragment(), "bankJson") != null);
        activity.onBackPressed();
        return activity;
    }

    @Test
    public void leavingTheFirstPageAsksToStayAndOnlyItsExitEndsTheFlow() throws Exception {
        AddCardActivity activity = leaveFirstPage();
        // Choosing to add a card closes the dialog and keeps the first fragment, without ending
        // the flow.
        click(run.next(AddCardDialogActivity.class), R.id.btn_add_card);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof OnlyAddCardFragment);

        activity.onBackPressed();
        // A second back shows the dialog again; its exit ends the flow with FC0000 and finishes
        // the activity.
        click(run.next(AddCardDialogActivity.class), R.id.btn_exit);
        run.waitForResult();
        assertEquals("FC0000", run.results.get(0).code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQueryChoiceOpensTheServersCardNumberGuide() throws Exception {
        AddCardActivity activity = leaveFirstPage();
        AddCardDialogActivity dialog = run.next(AddCardDialogActivity.class);
        assertEquals(View.VISIBLE, view(dialog, R.id.btn_query_card).getVisibility());
        click(dialog, R.id.btn_query_card);
        WebViewDialogActivity guide = run.next(WebViewDialogActivity.class);
        WebView web = view(guide, R.id.webView);
        // The guide loads the card-number help page that the fake server supplies.
        assertEquals("https://pay.example/help/card-number", shadowOf(web).getLastLoadedUrl());
        guide.onBackPressed();
        // Backing out finishes only the guide, leaving the add-card activity running.
        assertTrue(guide.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOneKeyChoiceListsTheBanksThatSignAtTheirOwnPageAndTakesThePagesCard() throws Exception {
        AddCardActivity activity = leaveFirstPage();
        click(run.next(AddCardDialogActivity.class), R.id.btn_one_key);
        TestFlow.idleUntil(() -> activity.getCurrentFragment() instanceof OnlyCardBankListFragment && activity.getCurrentFragment().getView() != null);
        View banks = activity.getCurrentFragment().getView();
        // One bank label is missing from this list, so clickText returns false for it; the other
        // label is present and gets clicked.
        assertFalse(EpayRun.clickText(banks, "工商银行"));
        assertTrue(EpayRun.clickText(banks, "招商银行"));
        TestFlow.idleUntil(() -> activity.getCurrentFragment() instanceof OnlyCardBankDetailFragment);
        click(activity, R.id.btn_next);
        WebViewActivity bank = run.next(WebViewActivity.class);
        // The bank's sign page opens in a WebViewActivity. The hybrid message oneKeyAddCardResult
        // then delivers the quickPayId, and dispatch returns true once it is handled.
        assertEquals("https://ebank.example/CMB/sign", shadowOf((WebView) bank.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(Hybrid.dispatch(bank, "oneKeyAddCardResult", new JSONObject().put("quickPayId", "qpCMB")));

        run.waitForResult();
        // The flow ends with 000000 and passes the quickPayId from the sign page on in its
        // CardActivityEvent.
        assertEquals("000000", run.results.get(0).code);
        assertEquals("qpCMB", ((CardActivityEvent) run.results.get(0).obj).quickPayId);
    }
}
