/*
 * Bank-detail page for adding a card while paying. getInstance attaches the bank JSON through the
 * parent's helper, and initPresenter installs the pay presenter and sends a "newQuick" page
 * tracking event.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.pay.presenter.PayCardBankDetailPresenter;

/**
 * 提供选卡支付时候的银行详情页面能力
 */

public class PayCardBankDetailFragment extends CardBankDetailFragment{
    public static Fragment getInstance(String bankJson) {
        return CardBankDetailFragment.setArguments(new PayCardBankDetailFragment(), bankJson);
    }

    @Override
    protected void initPresenter() {
        presenter = new PayCardBankDetailPresenter(this);
        // 界面埋点
        new TrackEventBiz().execute(getActivity(), "newQuick", null,null,null);
    }
}
