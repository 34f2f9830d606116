/*
 * Bank list shown when adding a card while paying. getInstance puts the bank JSON into the
 * arguments. Picking a bank opens its detail page through PayCardBankDetailHelper and then records
 * a one-click add-card click on the pay controller.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;

/**
 * 提供选卡支付时候的银行列表页面能力
 */

public class PayCardBankListFragment extends CardBankListFragment{
    public static PayCardBankListFragment getInstance(String bankJson) {
        PayCardBankListFragment fragment = new PayCardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("epay_bundle_bank_json", bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void jumpToCardBankDetail(String bankJson) {
        // Navigation happens first; the click is recorded only when a pay controller is
        // registered.
        new PayCardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity)getActivity(), bankJson);

        PayController payController = (PayController) ControllerRouter.getController("pay");
        if(payController != null){
            payController.recordOneClickAddCardClick();
        }
    }
}
