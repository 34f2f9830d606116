/*
 * Fetches the order id of a combined payment and reports the outcome to a subclass. query sends
 * the controller's bus as the body. On success, info.order.orderId is stored in
 * PayData.mainOrderId before querySuccess runs, so the subclass can read it there. Every failure
 * goes to queryFailed.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * The epay order of a payment that the merchant's wallet pays together with epay
 * (query_combination_epay_order.htm, in the session of the flow): it becomes PayData.mainOrderId.
 */
public abstract class QueryCombinationEpayOrder {

    /**
     * Runs after PayData.mainOrderId has been set.
     */
    protected abstract void querySuccess();

    protected abstract void queryFailed(NewBaseResponse response);

    /** activity: the screen waiting, or null. */
    public void query(FragmentActivity activity, BaseController controller) {
        HttpClient.startRequest("query_combination_epay_order.htm", new JsonBuilder().bus(controller.bus).build(), false, activity, new NetCallback<QueryOrderInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryOrderInfo info) {
                PayData.mainOrderId = info.order.orderId;
                querySuccess();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                queryFailed(response);
                // Returning true marks the failure as handled here, after queryFailed has seen it.
                return true;
            }
        });
    }
}
