/*
 * Bank detail page for the card-only flow. It adds the app business type to tracking data and
 * installs OnlyCardBankDetailPresenter. In a scene that is not an identity scene it checks
 * identity info directly with null arguments in place of the base real-name check, and it passes
 * request errors to the "card" controller as events.
 */
package com.netease.epay.sdk.card.ui;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyCardBankDetailPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankDetailFragment extends CardBankDetailFragment{

    /**
     * Uses the base setArguments helper to attach the bank string.
     */
    public static Fragment getInstance(String bank) {
        OnlyCardBankDetailFragment fragment = new OnlyCardBankDetailFragment();
        return setArguments(fragment,bank);
    }


    @Override
    protected void appendAttrs(Map<String,String> extraData){
        super.appendAttrs(extraData);
        AddOrVerifyCardController.appendAppBizType(extraData);
    }
    @Override
    protected void checkRealNameStatus(){
        // Outside a non-identity scene the base real-name check runs.
        if(AddOrVerifyCardController.isNotIdentityScene()){
            requestCheckIdentityInfo(null,null);
        }else {
            super.checkRealNameStatus();
        }
    }
    @Override
    protected void dealError(NewBaseResponse response) {
        // In other scenes errors are not handled here at all, because the base dealError is not
        // called.
        if(AddOrVerifyCardController.isNotIdentityScene()){
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if(controller != null){
                controller.deal(new BaseEvent(response.retcode, response.retdesc, getActivity()));
            }
        }

    }
    @Override
    protected void initPresenter() {
        presenter = new OnlyCardBankDetailPresenter(this);
    }

    @Override
    protected boolean cannotShowOrderAmount(){
        return true;
    }
}
