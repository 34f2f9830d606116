/*
 * Shows one bank for one-step card adding and runs the identity step before the user leaves for
 * the bank's page. onCreate parses the bank from the argument json that setArguments writes, then
 * lets the subclass set presenter, so both are ready before the view is built. The next button
 * tracks a click and reads name and ID from the form only when the account is not real-named. It
 * then sends the identity check, and only a success hands the bank to presenter.gateSign.
 * Subclasses can add tracking attributes, react to a refused check and hide the amount.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A bank where a card is added in one step (arguments: the bank's json). The holder's name and ID
 * are checked first (get_identity_info.htm) unless the account is real-named; then presenter
 * opens the bank's page.
 */
public abstract class CardBankDetailFragment extends FullSdkFragment {
    /**
     * Argument key used by setArguments and onCreate; CardBankListFragment and
     * RecommendBankListFragment read the same key string.
     */
    private static final String KEY_BANK = "epay_bundle_bank_json";
    /**
     * Set by the subclass in initPresenter; the identity check's success calls it, so it must be
     * non-null by then.
     */
    protected IPresenter presenter;
    /**
     * Parsed in onCreate; the title, the info line and the tracking attributes all read its
     * fields.
     */
    protected SupportAddBank bank;

    /** Adds the card at the bank's page. */
    public interface IPresenter {
        void gateSign(SupportAddBank bank);
    }

    /**
     * Stores the bank json under KEY_BANK and returns the same fragment for chaining; onCreate
     * parses that json with Gson as a SupportAddBank.
     */
    public static Fragment setArguments(Fragment fragment, String bank) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK, bank);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called at the end of onCreate, after bank is parsed, so an implementation may read bank
     * while setting presenter.
     */
    protected abstract void initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must have been given arguments
        // or onCreate throws.
        bank = SdkGson.getGson().fromJson(getArguments().getString(KEY_BANK), SupportAddBank.class);
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_addcard_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle(bank.bankName);
        String info = "在" + bank.bankName + "页面一键添加银行卡";
        // The amount is appended only when the subclass allows it and an order amount is set;
        // toPlainString avoids exponent notation, e.g. 1E+2 prints as 100.
        if (!cannotShowOrderAmount() && BaseData.orderAmount != null) {
            info += "，支付金额 ¥" + BaseData.orderAmount.toPlainString();
        }
        ((TextView) view.findViewById(R.id.tv_card_info)).setText(info);
        // A real-named account hides the name and ID fields, matching checkRealNameStatus, which
        // then sends neither.
        int identity = BaseData.isRealName() ? View.GONE : View.VISIBLE;
        view.findViewById(R.id.et_name).setVisibility(identity);
        view.findViewById(R.id.et_cert_no).setVisibility(identity);
        // The shared add-card layout also holds phone, CVV2, expiry and agreement views, which
        // this step hides.
        for (int id : new int[]{R.id.et_mobile, R.id.et_cvv2, R.id.et_expire, R.id.tv_agreement}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("bankId", bank.bankId);
            // Subclasses may add or replace attributes before the event is sent.
            appendAttrs(attrs);
            EpayDaTrackUtil.trackEvent("cardBind", "oneClickBankDetail", null, "nextButton", "click", attrs);
            checkRealNameStatus();
        });
    }

    /**
     * Default attribute: whether the account is real-named, as the string true or false.
     */
    protected void appendAttrs(Map<String, String> extraData) {
        extraData.put("isRealName", String.valueOf(BaseData.isRealName()));
    }

    /**
     * The same BaseData.isRealName() test decided in onViewCreated whether the name and ID fields
     * were shown.
     */
    protected void checkRealNameStatus() {
        if (BaseData.isRealName()) {
            requestCheckIdentityInfo(null, null);
        } else {
            // The name is sent as typed; being non-null is what makes requestCheckIdentityInfo add
            // both encoded fields.
            requestCheckIdentityInfo(((EditText) findV(R.id.et_name)).getText().toString(),
                    ((ContentWithSpaceEditText) findV(R.id.et_cert_no)).getTextWithoutSpace());
        }
    }

    /** The account's identity; a name and ID given must be its own. */
    protected void requestCheckIdentityInfo(String name, String certNo) {
        // Starts from the common request body that JsonBuilder builds.
        JSONObject jo = new JsonBuilder().build();
        // The name's null test guards both fields, so certNo is encoded whenever a name is given;
        // the real-named path passes null and sends only the base body.
        if (name != null) {
            // Both values are AES-encoded with the top controller's bus before they go into the
            // body.
            LogicUtil.jsonPut(jo, "trueName", DigestUtil.aesEncode(name, ControllerRouter.getTopBus()));
            LogicUtil.jsonPut(jo, "identityNo", DigestUtil.aesEncode(certNo, ControllerRouter.getTopBus()));
        }
        // Only success moves on to the bank's page; failures that are not otherwise handled reach
        // onUnhandledFail.
        HttpClient.startRequest("get_identity_info.htm", jo, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                // The response body is ignored; the bank parsed in onCreate goes to the presenter.
                presenter.gateSign(bank);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The default failure handling runs first, then the subclass hook dealError.
                super.onUnhandledFail(activity, response);
                dealError(response);
            }
        });
    }

    /** After a refused identity check has been shown. */
    protected void dealError(NewBaseResponse response) {
    }

    /**
     * Subclasses return true to keep the order amount out of the info line; the default shows it
     * whenever BaseData.orderAmount is set.
     */
    protected boolean cannotShowOrderAmount() {
        return false;
    }
}
