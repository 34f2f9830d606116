/*
 * Builds and sends the final deposit or withdrawal request. It starts from JsonBuilder's base
 * json, merges in the page's proof (short password, long password or SMS code), then adds the
 * amount and the chosen card's quickPayId. CoreData.biz picks both the endpoint and what success
 * does: a deposit ends the dw flow through its controller, and a withdrawal opens the result page
 * with the four result strings. A failure is first reported to the host, then left to the default
 * handling.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DepositWithdrawResult;
import com.netease.epay.sdk.depositwithdraw.ui.IPay;
import com.netease.epay.sdk.depositwithdraw.ui.PayFragment;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Sends a deposit (deposit.htm) or withdrawal (withdraw.htm) of BaseData.orderAmount with the
 * card chosen and the page's proof. A deposit done ends the flow; a withdrawal done shows its
 * result (WithdrawSuccActivity).
 */
public class PayFragPresenter implements PayFragment.IPayPresenter {
    private final IPay host;

    public PayFragPresenter(IPay host) {
        this.host = host;
    }

    @Override
    public void sendPayRequest(JSONObject payRequestJSON) {
        JSONObject json = new JsonBuilder().build();
        // The proof is merged before amount and quickPayId, so if the proof ever held either key,
        // the values set below would win.
        LogicUtil.jsonPutAll(json, payRequestJSON);
        // toPlainString keeps exponent notation out. An entered 1E+2, which
        // DepositWithdrawActivity accepts, is sent as 100, and 0.50 is sent as 0.50.
        LogicUtil.jsonPut(json, "amount", BaseData.orderAmount.toPlainString());
        LogicUtil.jsonPut(json, "quickPayId", Card.cardsToSelect.get(DepositWithdrawController.lastCheckIndex).bankQuickPayId);
        // Any biz other than BIZ_DEPOSIT is sent as a withdrawal.
        boolean deposit = CoreData.biz == BizType.BIZ_DEPOSIT;
        HttpClient.startRequest(deposit ? "deposit.htm" : "withdraw.htm", json, true, host.getActivity(), new NetCallback<DepositWithdrawResult>() {
            @Override
            public void success(FragmentActivity activity, DepositWithdrawResult result) {
                if (deposit) {
                    // The controller is looked up only on success. If the dw flow is already gone,
                    // only this screen closes and no callback runs.
                    DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                    if (controller != null) {
                        // deal finishes this activity and ends the flow with code 000000.
                        controller.deal(new BaseEvent("000000", null, activity));
                    } else {
                        activity.finish();
                    }
                    return;
                }
                // A withdrawal does not end the flow here. The result page is started first and
                // this screen closes behind it.
                Intent intent = new Intent(activity, WithdrawSuccActivity.class);
                intent.putExtra("withdrawId", result.withdrawId);
                intent.putExtra("totalAmount", result.totalAmount);
                intent.putExtra("handFee", result.handFee);
                intent.putExtra("actualAmount", result.actualAmount);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The host hears the response's flagAuthCodeEffective. Returning false then leaves
                // the failure to NetCallback's own handling.
                host.payResponse(response.flagAuthCodeEffective);
                return false;
            }
        });
    }
}
