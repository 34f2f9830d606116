/*
 * One-click bank list for the card-only flow. getInstance stores the bank JSON as an argument,
 * tracking data gets the app business type, and choosing a bank opens its detail page through the
 * helper and records the click on the "card" controller.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankListFragment extends CardBankListFragment {

    public static CardBankListFragment getInstance(String json){
        CardBankListFragment fragment = new OnlyCardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("epay_bundle_bank_json",json);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void appendAttrs(Map<String,String> extraData){
        super.appendAttrs(extraData);
        AddOrVerifyCardController.appendAppBizType(extraData);
    }

    @Override
    protected void jumpToCardBankDetail(String bank){
        // The activity is cast to FragmentLayoutActivity for the helper.
        new OnlyCardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity)getActivity(),bank);

        // The click is recorded after navigation; if the controller is missing, the click is not
        // recorded.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if(controller != null){
            controller.recordOneClickAddCardClick();
        }
    }
}
