/*
 * Makes the query that opens the dw screens. On success it replaces Card.cardsToSelect and sets
 * lastCheckIndex. It then opens DepositWithdrawActivity with the balance and verifyMethod and
 * finishes the activity it was given. On failure it ends the dw flow with the response if that
 * flow is running; otherwise the failure goes to the default handling.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DepositWithdrawInfo;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Asks for what the deposit or withdraw page shows (query_deposit_withdraw_info.htm), keeps the
 * cards with the one of quickPayId chosen (else the first), then opens the page in place of the
 * activity.
 */
public class DepositWithdrawHomeRequest {
    private final SdkActivity activity;
    private final String quickPayId;

    public DepositWithdrawHomeRequest(SdkActivity activity, String quickPayId) {
        this.activity = activity;
        this.quickPayId = quickPayId;
    }

    public void execute() {
        // addBizType puts the current biz into the base json, so one query serves both deposit and
        // withdrawal.
        HttpClient.startRequest("query_deposit_withdraw_info.htm", new JsonBuilder().addBizType().build(), true, activity, new NetCallback<DepositWithdrawInfo>() {
            @Override
            public void success(FragmentActivity activity, DepositWithdrawInfo info) {
                // The shared card list is replaced outright, so the index is reset on the next
                // line before anything reads it.
                Card.cardsToSelect = info.cards;
                DepositWithdrawController.lastCheckIndex = 0;
                // There is no break, so if two cards share the id the last one wins. Example:
                // cards with ids A, B, C and quickPayId B give index 1; no match keeps index 0.
                for (int i = 0; i < info.cards.size(); i++) {
                    if (TextUtils.equals(quickPayId, info.cards.get(i).bankQuickPayId)) {
                        DepositWithdrawController.lastCheckIndex = i;
                    }
                }
                Intent intent = new Intent(activity, DepositWithdrawActivity.class);
                intent.putExtra("balance", info.balance);
                intent.putExtra("verifyMethod", info.verifyMethod);
                activity.startActivity(intent);
                // Finishing the requester after starting the page removes it from the back stack,
                // so back from the page does not return to it.
                activity.finish();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                if (controller != null) {
                    // deal finishes the requester and ends the flow with an event built from the
                    // response. Returning true marks the failure as handled here.
                    controller.deal(new BaseEvent(response, activity));
                    return true;
                }
                // With no dw flow running, false leaves the failure to NetCallback's default
                // handling.
                return false;
            }
        });
    }
}
