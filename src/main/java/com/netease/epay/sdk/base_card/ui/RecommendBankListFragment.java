/*
 * Lists banks to add a card for and sends a tap to one of two subclass hooks. The list comes from
 * the argument json when one is given, else from query_support_banks.htm with the body from
 * getJsonForCard, and is filled only on success. A bank whose isRecommendCard() is true goes to
 * jumpToReSignCardPage, any other to jumpToBankPage. Both defaults only track the click, so
 * subclasses override them to navigate and may call super to keep the event.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.card.R;

import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Collections;

/**
 * All the banks a card can be added for, with the account's cards to sign again. The list is the
 * json of the arguments, else it is asked for (query_support_banks.htm with getJsonForCard).
 */
public abstract class RecommendBankListFragment extends FullSdkFragment {
    /**
     * Same key as the other card pages use for their bank json.
     */
    private static final String KEY_BANK_JSON = "epay_bundle_bank_json";

    public static FullSdkFragment setArguments(FullSdkFragment fragment, String json) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, json);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Subclasses override this to send a different body.
     */
    protected JSONObject getJsonForCard() {
        return new JsonBuilder().build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_bank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle("选择银行");
        AddCardFragment.BankListView lvBanks = AddCardFragment.BankListView.addTo(view, bank -> {
            if (bank.isRecommendCard()) {
                jumpToReSignCardPage(bank);
            } else {
                jumpToBankPage(bank);
            }
        });
        // Missing arguments and a missing key both lead to the request.
        String json = getArguments() != null ? getArguments().getString(KEY_BANK_JSON) : null;
        if (json != null) {
            lvBanks.updateListData(AddCardFragment.BankListView.parse(json), true);
        } else {
            // Only success fills the list; failures are left to NetCallback's default handling.
            HttpClient.startRequest("query_support_banks.htm", getJsonForCard(), false, getActivity(), new NetCallback<SupportAllBank.List>() {
                @Override
                public void success(FragmentActivity activity, SupportAllBank.List banks) {
                    // Same update as the json path: banks.bankList with the true flag.
                    lvBanks.updateListData(banks.bankList, true);
                }
            });
        }
    }

    protected void jumpToBankPage(SupportAddBank bank) {
        // Tracks a bankItem click with the bank id as its only attribute.
        EpayDaTrackUtil.trackEvent("cardBind", "bankList", null, "bankItem", "click", Collections.singletonMap("bankId", bank.bankId));
    }

    protected void jumpToReSignCardPage(SupportAddBank bank) {
        EpayDaTrackUtil.trackEvent("cardBind", "bankList", null, "reSignCard", "click", Collections.singletonMap("bankId", bank.bankId));
    }
}
