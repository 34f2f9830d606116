package com.netease.epay.sdk.base_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;
import com.netease.epay.sdk.base_pay.ui.BaseDiscountDetailFragment;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.math.BigDecimal;
import java.util.Arrays;

import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class AfterPayTest {
    private final EpayRun run = new EpayRun();
    private Host host;

    /** A pay screen. */
    public static class Host extends SdkActivity {
        @Override
        protected void onCreateSdkActivity(Bundle savedInstanceState) {
        }
    }

    /** The discount page of a payment. */
    public static class Discounts extends BaseDiscountDetailFragment {
        boolean changed;

        @Override
        public View prepareView(LayoutInflater inflater) {
            LinearLayout view = new LinearLayout(getContext());
            list = new ExpandableListView(getContext());
            desc = new TextView(getContext());
            noDiscount = new LinearLayout(getContext());
            view.addView(list);
            return view;
        }

        @Override
        protected void backToPayPage(boolean isDiscountChanged) {
            changed = isDiscountChanged;
        }
    }

    @Before
    public void setUp() throws Exception {
        EpayStore.Order order = new EpayStore.Order();
        order.orderId = "o1";
        order.name = "月卡";
        order.amount = new BigDecimal("30");
        order.state = "PAID";
        run.account.orders.add(order);
        run.start();
        TestFlow.reset();
        run.route(TestFlow.NAME, new JSONObject().put("pk", run.server.store.publicKey()));
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theResultPageShowsTheAutoRenewalAndTheFingerprintOfferOpensFingerprintPay() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        LogicUtil.showFragmentKeepAll(PayResultFragment.newInstance("支付成功", "o1", true), "payResult", host);
        TextView autoRenewal = EpayRun.view(host, R.id.tv_auto_renewal);
        TestFlow.idleUntil(() -> autoRenewal.getVisibility() == View.VISIBLE);
        assertEquals("开通自动续费：月卡，每期 30.00 元", autoRenewal.getText().toString());

        EpayRun.click(host, R.id.btn_open_now);
        EpayRun.view(host, R.id.tvFinger);
        sensor.authenticationSucceeds();
        TestFlow.idleUntil(() -> run.account.fingerprintToken != null);
        assertNotNull(run.account.fingerprintToken);
    }

    @Test
    public void aPickedDiscountIsMarkedForThePayment() throws Exception {
        DiscountGroupItem first = new DiscountGroupItem();
        first.title = "满30减5";
        first.isMark = true;
        DiscountGroupItem second = new DiscountGroupItem();
        second.title = "9折";
        DiscountGroupItem.setGroupList(Arrays.asList(first, second));
        Discounts page = new Discounts();
        LogicUtil.showFragmentKeepAll(page, "discounts", host);
        TestFlow.idleUntil(() -> page.getView() != null);
        ExpandableListView list = (ExpandableListView) ((LinearLayout) page.getView()).getChildAt(0);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(page.changed);
        assertTrue(second.isMark);
        assertFalse(first.isMark);
    }
}
