/*
 * Shows the wallet home: the balance (or an unavailable notice), the bank card and red-paper
 * counts, and entries for deposit, withdraw, red papers, bank cards and payment management. The
 * first draw uses the cached WalletData.accountDetail; later draws come from homeCallback after
 * refresh posts a main.htm request. isNeedRefresh gates refresh: a swipe and the
 * epaysdk.wallet.refresh local broadcast set it, refresh clears it, and onResume calls refresh so
 * a pending reload runs on return. On destroy it unregisters the receiver and notifies the wallet
 * controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;

public class AccountDetailActivity extends SdkActivity implements View.OnClickListener {

    private View vBalanceHint;
    private View vBtnDeposit;
    private View vBtnWithdraw;
    private View vRedPaper;
    private View vBtnBank;
    private View vPayManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts true but is cleared at the end of onCreateSdkActivity after the cached draw, so a
     * reload happens only once something sets it again.
     */
    public boolean isNeedRefresh = true;
    /**
     * Shown in the dialog behind the balance hint icon; taken from balanceInfo.msg at creation.
     */
    private String hintMsg = "";
    /**
     * Passed on to RedPaperActivity; replaced on every successful reload.
     */
    private String couponMainUrl;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("epaysdk.wallet.refresh"));
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                isNeedRefresh = true;
                // While the activity is in the background, the reload is left to the next
                // onResume, which sees the flag still set.
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_account_detail);
        // Marks the SDK as running in wallet mode for the rest of the session.
        CoreData.isOnWalletMode = true;

        // accountDetail is dereferenced straight away, so it must already be loaded before this
        // screen opens.
        AccountDetail accountDetail = WalletData.accountDetail;
        String amount = null;
        String useable = null;
        String hint = null;
        // Without balanceInfo, amount, useable and hint all stay null, so the screen shows the
        // balance as unavailable and an error code is reported.
        if (accountDetail.balanceInfo != null) {
            amount = accountDetail.balanceInfo.amount;
            useable = accountDetail.balanceInfo.useable;
            hint = accountDetail.balanceInfo.msg;
        } else {
            ExceptionUtil.uploadSentry("EP0031_P");
        }

        initView(amount, accountDetail.cardCount, accountDetail.hongbaoCount, accountDetail.isAllowCharge, useable);
        hintMsg = hint;
        couponMainUrl = accountDetail.couponMainUrl;

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNeedRefresh = true;
                refresh();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.epaysdk_button_bg));
        // The cached draw counts as fresh, so the onResume that follows does not fetch again.
        isNeedRefresh = false;
        // The red-paper row is hidden only when the stored flag is false; a missing value counts
        // as true.
        if (!SharedPreferencesUtil.readBoolean(AccountDetailActivity.this, "epaysdk_wallet_need_redpaper_inter", true)) {
            findViewById(R.id.rl_redpaper).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the first draw and on every reload, fetching views and setting listeners again each
     * time. cardCount and hongbaoCount must not be null. Any count starting with "0" shows as
     * empty: "0" and "05" both give "", while "3" gives "3张".
     */
    private void initView(String amount, String cardCount, String hongbaoCount, boolean isAllowCharge, String useable) {

        vBalanceHint = findViewById(R.id.ivBalanceHint);
        vBtnDeposit = findViewById(R.id.btn_deposit);
        vBtnWithdraw = findViewById(R.id.btn_withdraw);

        vRedPaper = findViewById(R.id.rl_redpaper);
        vBtnBank = findViewById(R.id.rl_item_bankcard);
        vPayManager = findViewById(R.id.rl_paymanage);

        vBalanceHint.setOnClickListener(this);
        vBtnDeposit.setOnClickListener(this);
        vBtnWithdraw.setOnClickListener(this);
        vRedPaper.setOnClickListener(this);
        vBtnBank.setOnClickListener(this);
        vPayManager.setOnClickListener(this);

        // 如果余额不可用，只显示一个余额不可用 and 问号展示规则
        if ("USEABLE".equals(useable)) {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(35);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText(amount);
            // The hint icon explains the rules only when the balance is unavailable.
            vBalanceHint.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(28);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText("余额不可用");
            vBalanceHint.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tvCardsCount)).setText(cardCount.startsWith("0") ? "" : cardCount + "张");
        ((TextView) findViewById(R.id.tvRedPapersCount)).setText(hongbaoCount.startsWith("0") ? "" : hongbaoCount + "个");

        // The deposit button shows only when the server allows charging; withdraw always stays
        // visible.
        if (isAllowCharge) {
            vBtnDeposit.setVisibility(View.VISIBLE);
        } else {
            vBtnDeposit.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        // Does nothing unless isNeedRefresh is set.
        refresh();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view == vBalanceHint) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(hintMsg), this);

        } else if (view == vBtnDeposit) {
            // Deposit and withdraw send the same route and JSON; only CoreData.biz tells the flow
            // which one to run.
            CoreData.biz = BizType.BIZ_DEPOSIT;
            ControllerRouter.route("dw", AccountDetailActivity.this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (view == vBtnWithdraw) {
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", AccountDetailActivity.this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (view == vRedPaper) {
            Intent intent = new Intent(this, RedPaperActivity.class);
            intent.putExtra("key_redpaper_url", couponMainUrl);
            startActivity(intent);
        } else if (view == vBtnBank) {
            // The false argument is passed through to the bank card list launcher.
            WalletBankCardListActivity.launch(this, false);
        } else if (view == vPayManager) {
            JumpUtil.go2Activity(AccountDetailActivity.this, WalletPayManagerActivity.class, new Bundle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        // If a wallet controller is registered, it gets a BaseEvent with code "000000" and this
        // activity.
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
    }

    NetCallback<AccountDetail> homeCallback = new NetCallback<AccountDetail>() {
        @Override
        public void onResponseArrived() {
            // Stops the spinner whether the request succeeded or not.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void success(FragmentActivity activity, AccountDetail obj) {
            // Stores the new detail for later screens as well as redrawing this one.
            WalletData.accountDetail = obj;
            // Without balanceInfo the balance shows as unavailable, as on the first draw.
            initView(obj.balanceInfo != null ? obj.balanceInfo.amount : null, obj.cardCount, obj.hongbaoCount, obj.isAllowCharge,
                    obj.balanceInfo != null ? obj.balanceInfo.useable : null);
            couponMainUrl = obj.couponMainUrl;
        }

    };

    void refresh() {
        // Checking and clearing the flag inside one synchronized block means overlapping triggers
        // start only one request.
        synchronized (this) {
            if (isNeedRefresh) {
                // A swipe has already started the spinner, so it is only turned on for the other
                // triggers.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, homeCallback, false);
                isNeedRefresh = false;
            }
        }
    }
}
