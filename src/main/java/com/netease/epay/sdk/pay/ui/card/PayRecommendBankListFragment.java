/*
 * Recommended-bank list used while paying, which routes a picked bank inside CardPayActivity.
 * Banks that support gate signing go to the one-click detail, and other banks go to the normal
 * card-number page. A re-sign choice stores the recommended card with add-card type 8, and showing
 * the list again clears the card and resets the type to 0.
 */
package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.base_pay.PayData;

/**
 * 提供选卡支付时候的推荐银行列表页面能力
 */

public class PayRecommendBankListFragment extends RecommendBankListFragment{
    public static FullSdkFragment getInstance(String resultJson) {
        return RecommendBankListFragment.setArguments(new PayRecommendBankListFragment(), resultJson);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        // The parent's handling runs first; nothing further happens outside CardPayActivity.
        super.jumpToBankPage(bank);
        if(getContext() instanceof CardPayActivity){
            if (bank.supportGateSign()) {
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(bank);
            } else {
                // 如果不支持一键加卡，进入普通加卡界面
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank bank) {
        super.jumpToReSignCardPage(bank);
        if(getActivity() instanceof CardPayActivity){
            // ReSignCardFirstPresenter picks up a Card stored here as the card to re-sign.
            PayData.nowPayChooser = bank.getRecommendCard();
            ((CardPayActivity)getActivity()).setAddCardType(8);
            ((CardPayActivity)getActivity()).setContentFragment(new PayAddCard1Fragment());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Returning to this list drops any re-sign card chosen earlier, so the next choice starts
        // from type 0.
        if(!hidden && getActivity() instanceof CardPayActivity){
            PayData.nowPayChooser = null;
            ((CardPayActivity)getActivity()).setAddCardType(0);
        }
    }
}
