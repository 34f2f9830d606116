/*
 * Lists the one-step banks from the argument json and hands the tapped bank to a subclass.
 * onViewCreated parses that json with AddCardFragment.BankListView.parse and fills the list in one
 * update. Each tap tracks a click with the attributes from appendAttrs, then calls
 * jumpToCardBankDetail.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.card.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The banks where a card is added in one step at the bank's page (arguments:
 * epay_bundle_bank_json); a bank opens its detail page.
 */
public abstract class CardBankListFragment extends FullSdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_bank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle("一键绑卡");
        // addTo returns the list view, so the click handler is in place before the data is set.
        AddCardFragment.BankListView.addTo(view, bank -> {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("bankId", bank.bankId);
            appendAttrs(attrs);
            EpayDaTrackUtil.trackEvent("cardBind", "oneClickBankList", null, "bankItem", "click", attrs);
            jumpToCardBankDetail(bank.toString());
        }).updateListData(AddCardFragment.BankListView.parse(getArguments().getString("epay_bundle_bank_json")), true);
    }

    /**
     * Same default attribute as the detail page; subclasses may add more.
     */
    protected void appendAttrs(Map<String, String> extraData) {
        extraData.put("isRealName", String.valueOf(BaseData.isRealName()));
    }

    /**
     * Receives the tapped bank in its toString() form.
     */
    protected abstract void jumpToCardBankDetail(String bank);
}
