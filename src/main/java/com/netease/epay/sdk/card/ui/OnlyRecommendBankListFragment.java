/*
 * Recommended-bank list for the card-only flow. Request data comes from the controller's shared
 * card JSON. A plain bank goes to its detail page or to step one, depending on whether it supports
 * gate signing. A re-sign choice stores the recommended card on the "card" controller before
 * opening step one, and showing this page again clears that stored card.
 */
package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyRecommendBankListFragment extends RecommendBankListFragment {

    /**
     * Uses the base setArguments helper to attach the JSON.
     */
    public static FullSdkFragment getInstance(String json){
        RecommendBankListFragment fragment = new OnlyRecommendBankListFragment();
        return setArguments(fragment,json);
    }

    @Override
    protected JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonObjForCard();
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);

        // Acts only when hosted in AddCardActivity. Banks that support gate signing open the
        // detail page; others open OnlyAddCard1Fragment.
        if(getContext() instanceof AddCardActivity){
            if(bank.supportGateSign()){
                new OnlyCardBankDetailHelper().jumpToCardBankDetail((AddCardActivity)getContext(),bank.toString());
            }else {
                ((AddCardActivity)getContext()).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank bank) {
        super.jumpToReSignCardPage(bank);

        // Step two's onCreate reads the stored card to choose ResignCardSecondPresenter. Nothing
        // is stored or opened when the controller is missing or the host is not AddCardActivity.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if(controller != null && getContext() instanceof AddCardActivity){
            controller.recommendReSignCard = bank.getRecommendCard();
            ((AddCardActivity)getContext()).setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing the card on return stops a later plain bank choice from being treated as a
        // re-sign.
        if(!hidden) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if(controller != null) {
                controller.recommendReSignCard = null;
            }
        }
    }

}
