/*
 * Runs the cashier screen for an order. loadPayMethods fetches the ways to pay and stores them in
 * the shared PayData and BaseData state, picks one, and shows its pay page. The pay pages then
 * call pay with the proof they collected. The cardAdded receiver reloads the list whenever the
 * add-card flow broadcasts a new card, and that card becomes the one chosen. The paid flag links
 * the pay.htm success to back, which ends the flow through the pay controller.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * The cashier: what the order may be paid with (query_pay_methods.htm), the pay page of the way
 * chosen, discounts, and the payment (pay.htm) with the proof the page collected. A card added
 * meanwhile (CardPayActivity) becomes the way to pay. A payment made shows the result page; the
 * flow ends as paid when the user leaves it.
 */
public class PayingActivity extends FragmentDialogActivity {
    /** The bank refused a card payment: the failure page shows. */
    private static final String BANK_REFUSED = "024071";
    /** The order is paid: leaving ends the flow as paid. */
    private boolean paid;

    /**
     * Receives the card-added broadcast while the screen lives; the new card's quickPayId makes
     * the reload choose that card.
     */
    private final BroadcastReceiver cardAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPayMethods(intent.getStringExtra("quickPayId"));
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PayingActivity.class));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Registered before the first load so a card added at any point while this screen lives
        // triggers a reload; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(cardAdded, new IntentFilter("com.netease.epay.sdk.add.card.suc"));
        // The first load forces no card, so a card already chosen in PayData stays chosen if it is
        // still offered.
        loadPayMethods(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardAdded);
    }

    /** Asks what pays the order; the card of quickPayId (else the way chosen before) stays chosen. */
    public void loadPayMethods(String quickPayId) {
        HttpClient.startRequest("query_pay_methods.htm", new JsonBuilder().build(), true, this, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity activity, HomeData homeData) {
                // The response feeds the shared state that payMethods, pay and the pay pages read,
                // so it must be stored before payMethods runs, which reads PayData.homeData.
                PayData.homeData = homeData;
                PayData.mainOrderId = homeData.orderId;
                PayData.checkBindMobileInfo = homeData.checkBindMobileInfo;
                BaseData.orderAmount = new BigDecimal(homeData.orderAmount);
                BaseData.hasShortPwd = homeData.hasShortPwd;
                BaseData.accountMobile = homeData.accountMobile;
                DiscountGroupItem.setGroupList(homeData.discounts);
                // Read before nowPayChooser is replaced below, because the card chosen before is
                // the fallback choice.
                String chosen = quickPayId != null ? quickPayId : PayData.nowPayChooser instanceof Card ? ((Card) PayData.nowPayChooser).bankQuickPayId : null;
                List<IPayChooser> methods = payMethods();
                // The first method is the default, then any card whose id matches replaces it. For
                // example, with chosen Q2 and methods balance, card Q1, card Q2, the result is
                // card Q2; with no match the balance stays. If ids repeat, the last match wins.
                PayData.nowPayChooser = methods.isEmpty() ? null : methods.get(0);
                for (IPayChooser method : methods) {
                    if (method instanceof Card && TextUtils.equals(chosen, ((Card) method).bankQuickPayId)) {
                        PayData.nowPayChooser = method;
                    }
                }
                // An account whose bound mobile must be checked gets the auth page instead of the
                // pay page.
                if (homeData.checkBindMobileInfo != null) {
                    PayBindAccountAuthFragment.showPayBindAccountAuthFragment(PayingActivity.this);
                } else {
                    showCurrentPayFragment();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.deal(new BaseEvent(response, PayingActivity.this));
                    return true;
                }
                return false;
            }
        });
    }

    /** The balance, the cards and the online banks, in this order. */
    public static List<IPayChooser> payMethods() {
        List<IPayChooser> methods = new ArrayList<>();
        // Requires a successful loadPayMethods, since PayData.homeData is dereferenced without a
        // null check. Missing groups are skipped, so an order with none yields an empty list.
        HomeData home = PayData.homeData;
        if (home.balance != null) {
            methods.add(home.balance);
        }
        if (home.cards != null) {
            methods.addAll(home.cards);
        }
        if (home.ebankInfo != null && home.ebankInfo.ebanks != null) {
            methods.addAll(home.ebankInfo.ebanks);
        }
        return methods;
    }

    /** Shows the pay page of the way chosen. */
    public void showCurrentPayFragment() {
        // An online bank gets its own page; the balance, a card or no choice at all get
        // PayFragment.
        LogicUtil.showFragmentInActivity(PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank ? PayEbankFragment.getInstance() : new PayFragment(), this);
    }

    public void showDiscountDetail() {
        LogicUtil.showFragmentInActivity(DiscountDetailFragment.getInstance(), this);
    }

    /** A discount of a card makes that card the way to pay. */
    public void setPayingCardFromChosen() {
        // Nothing changes when no discount is chosen, when the discount names no card, or when its
        // card is not among the methods.
        DiscountGroupItem discount = DiscountGroupItem.getChosen();
        if (discount == null || discount.quickPayId == null) {
            return;
        }
        for (IPayChooser method : payMethods()) {
            if (method instanceof Card && discount.quickPayId.equals(((Card) method).bankQuickPayId)) {
                PayData.nowPayChooser = method;
            }
        }
    }

    /** On the SMS page: a way back to the short password when the account has one. */
    public void setVerifyChangeVisible(FragmentTitleBar titleBar, Consumer<FragmentTitleBar> switchVerify) {
        // Without a short password nothing is added, so the title bar keeps its look.
        if (BaseData.hasShortPwd) {
            titleBar.getRightText().show().setText("使用支付密码").setOnClickListener(v -> switchVerify.accept(titleBar));
        }
    }

    public void switchVerifyItem(FragmentTitleBar titleBar) {
        // The title bar argument is not used; returning to the password means showing the pay page
        // of the way chosen again.
        showCurrentPayFragment();
    }

    /** Pays the order with the way chosen, the discount chosen and the proof (pay.htm). */
    public void pay(JSONObject proof) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPutAll(json, proof);
        LogicUtil.jsonPut(json, "orderId", PayData.mainOrderId);
        IPayChooser method = PayData.nowPayChooser;
        // Any chooser that is not a Card is sent as balance; a card also sends its quickPayId.
        LogicUtil.jsonPut(json, "payMethod", method instanceof Card ? "quickpay" : "balance");
        if (method instanceof Card) {
            LogicUtil.jsonPut(json, "quickPayId", ((Card) method).bankQuickPayId);
        }
        DiscountGroupItem discount = DiscountGroupItem.getChosen();
        LogicUtil.jsonPut(json, "discountId", discount != null ? discount.discountId : null);
        // Taken before the request, so the failure page shows the amount that was being paid.
        String amount = PayData.payAmount().toPlainString();
        HttpClient.startRequest("pay.htm", json, true, this, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject result) {
                // Set so that back reports success once the user leaves the result page.
                paid = true;
                LogicUtil.showFragmentInActivity(PayResultFragment.newInstance("支付成功", result.optString("autoRenewalId", null),
                        !result.optBoolean("isOpenFingerprintPay")), activity);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Only a bank refusal of a card payment is handled here; every other failure takes
                // the default handling.
                if (!BANK_REFUSED.equals(response.retcode) || !(method instanceof Card)) {
                    return false;
                }
                Bundle args = new Bundle();
                args.putString(PayFailFragment.KEY_BANK, ((Card) method).bankName);
                args.putString(PayFailFragment.KEY_CARDNO, ((Card) method).cardNoTail);
                // The time is when the failure response arrives, formatted with the Chinese
                // locale.
                args.putString(PayFailFragment.KEY_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                args.putString(PayFailFragment.KEY_AMOUNT, amount);
                args.putString(PayFailFragment.KEY_MSG, response.retdesc);
                // Shown under the tag payFail while the pages already shown are kept.
                LogicUtil.showFragmentKeepAll(PayFailFragment.getInstance(args), "payFail", PayingActivity.this);
                return true;
            }
        });
    }

    @Override
    public void back(View v) {
        // The page on screen gets the back first; if it consumes it, nothing else happens.
        Fragment page = getSupportFragmentManager().findFragmentById(com.netease.epay.sdk.pay.R.id.fragment_content);
        if (page instanceof BackPressedListener && ((BackPressedListener) page).handleBackPressed()) {
            return;
        }
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // Code 000000 once paid, otherwise a user abort; without a pay controller the screen
            // simply closes.
            controller.deal(paid ? new BaseEvent("000000", null, this) : new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
