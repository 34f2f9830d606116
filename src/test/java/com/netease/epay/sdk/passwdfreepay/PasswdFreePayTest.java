/*
 * Walks the password-free pay features through EpayRun: opening with a chosen limit and pay order,
 * upgrading, and then changing the limit from a plain activity. Pages started for a result are
 * finished by the test's picks. returnResult then hands their result code and intent back to the
 * caller by hand, because Robolectric does not deliver them. endOf waits for a flow's end and
 * removes its result, so each later check again reads index 0.
 */
package com.netease.epay.sdk.passwdfreepay;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PayLimitUpdateActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PaySequenceAdapter;
import com.netease.epay.sdk.passwdfreepay.ui.PaySequenceUpdateActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswdFreePayTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The page's result goes back to the screen that asked for it. */
    private static void returnResult(Activity page, Activity caller) throws InterruptedException {
        // A page's result code and intent are settled only once it finishes, so the helper waits
        // for that first.
        TestFlow.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        // The request intent comes from the caller's started-for-result record, so the result is
        // matched to the page the caller opened.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private String endOf() throws InterruptedException {
        run.waitForResult();
        // Removing the result, not just reading it, leaves results empty for the next flow in the
        // same test.
        return run.results.remove(0).code;
    }

    @Test
    public void passwdFreePayIsOpenedWithALimitAndAnOrderThenUpgradedAndItsLimitChanged() throws Exception {
        run.route("openPasswdFreePay", new JSONObject());
        OpenPasswdFreePayActivity open = run.next(OpenPasswdFreePayActivity.class);
        click(open, R.id.tv_pay_limit);
        PayLimitUpdateActivity limits = run.next(PayLimitUpdateActivity.class);
        ((ListView) view(limits, R.id.lv_pay_limit)).performItemClick(null, 1, 1);
        // Row 1 picks the 500 limit, which the open page must show once the result is handed back.
        returnResult(limits, open);
        assertEquals("免密额度  500元/笔", ((TextView) view(open, R.id.tv_pay_limit)).getText().toString());
        click(open, R.id.tv_pay_sequence);
        PaySequenceUpdateActivity order = run.next(PaySequenceUpdateActivity.class);
        RecyclerView methods = view(order, R.id.recvPaySequence);
        ((PaySequenceAdapter) methods.getAdapter()).onItemMove(0, 1);
        // Moving the first method below the second and backing out sends the new order back, so
        // the open page's summary ends with the swapped order.
        order.onBackPressed();
        returnResult(order, open);
        TestFlow.idleUntil(() -> ((TextView) open.findViewById(R.id.tv_pay_sequence)).getText().toString().endsWith("银行卡 > 余额"));
        // Opening after both changes ends the flow with 000000.
        click(open, R.id.btn_open);
        assertEquals("000000", endOf());

        run.route("passwdFreePayUpgrade", new JSONObject());
        PasswdFreePayUpgradeGuideActivity guide = run.next(PasswdFreePayUpgradeGuideActivity.class);
        // The upgrade guide shows the raised limit of 1000.
        assertEquals("免密额度升级至1000元/笔", ((TextView) view(guide, R.id.tv_service_tip)).getText().toString());
        click(guide, R.id.btn_upgrade_pay);
        assertEquals("000000", endOf());

        // From the game's main screen, a plain Activity.
        run.route("setPasswdFreePayLimit", Robolectric.buildActivity(Activity.class).setup().get(), new JSONObject());
        limits = run.next(PayLimitUpdateActivity.class);
        // Opened from a plain activity, the limit page receives Q1000 as its default; picking row
        // 0 then ends the flow.
        assertEquals("Q1000", limits.getIntent().getStringExtra(PayLimitUpdateActivity.EXTRA_KEY_PAY_LIMIT_DEFAULT));
        ((ListView) view(limits, R.id.lv_pay_limit)).performItemClick(null, 0, 0);
        assertEquals("000000", endOf());
    }
}
