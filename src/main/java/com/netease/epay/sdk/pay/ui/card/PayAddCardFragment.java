/*
 * Add-card page used when picking a card to pay with. It installs pay-package presenters and
 * routes each chosen bank to the matching page inside CardPayActivity. On automatic entry it reads
 * the "pay" controller. If gate signing is supported, it jumps to the bank whose style id matches.
 * Otherwise it asks the presenter about the controller's bankId. A recommended card is stored in
 * PayData.nowPayChooser with add-card type 8, and showing this page again clears both.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import java.util.ArrayList;

/**
 * 提供选卡支付时候的添加银行卡页面能力
 */

public class PayAddCardFragment extends AddCardFragment{
    /**
     * Linear scan that returns the first bank whose bankStyleId equals styleId, or null for a null
     * list or no match. TextUtils.equals treats two nulls as equal, so a null styleId matches a
     * bank with a null style id.
     */
    private SupportAddBank queryOneClickAddCardBank(String styleId , ArrayList<SupportAllBank> bankList){
        if(bankList == null){
            return null;
        }
        for(SupportAddBank supportAddBank : bankList){
            if(TextUtils.equals(supportAddBank.bankStyleId,styleId)){
                return supportAddBank;
            }
        }
        return null;
    }

    /**
     * 自动跳转处理一键加卡
     */
    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> bankList) {
        // With no pay controller registered, no automatic jump happens at all.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if(payController != null){
            if(payController.supportGateSign){
                SupportAddBank bank = queryOneClickAddCardBank(payController.bankStyleId, bankList);
                if (bank != null) {
                    // 重写跳转方法
                    jumpToBankPage(bank);
                }
            }else if(!TextUtils.isEmpty(payController.bankId)){
                // 查询 bankId 是否支持一键加卡
                presenter.querySupportGateSign(payController.bankId);
            }
        }
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        // The parent's handling runs first; the routing below applies only when the page is hosted
        // by CardPayActivity.
        super.jumpToBankPage(bank);
        if(getContext() instanceof CardPayActivity){
            if (bank.isRecommendCard()){
                PayData.nowPayChooser = bank.getRecommendCard();
                ((CardPayActivity)getActivity()).setAddCardType(8);
                ((CardPayActivity)getActivity()).setContentFragment(new PayAddCard1Fragment());
            } else if (bank.supportGateSign()){
                // 如果此银行支持一键加卡，进入一键加卡界面
                ((CardPayActivity)getContext()).jumpToOneClickAddCardDetail(bank);
            }else {
                // 否则，进入普通加卡界面
                ((CardPayActivity)getContext()).setContentFragment(new PayAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToRecommendBanks(String resultJson) {
        ((CardPayActivity)getContext()).setContentFragment(PayRecommendBankListFragment.getInstance(resultJson));
    }

    @Override
    protected void jumpToOneKeyBanks(String bankJson) {
        ((CardPayActivity)getContext()).setContentFragment(PayCardBankListFragment.getInstance(bankJson));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so these pay-package presenters replace the inherited fields.
        presenter = new PayAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Undoes the recommend-card state set in jumpToBankPage when the user returns here, so the
        // stored card and type 8 do not carry over.
        if(!hidden && getActivity() instanceof CardPayActivity){
            PayData.nowPayChooser = null;
            ((CardPayActivity)getActivity()).setAddCardType(0);
        }
    }
}
