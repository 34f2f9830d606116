/*
 * Lets the user re-enter a chosen card's details on the holder form. newInstance stores the chosen
 * card, its display text and whether SMS was verified, and onViewCreated shows only the inputs
 * this check needs. On next, the inputs become the arguments of a type-3 SMS page, and those
 * arguments are reused as the check_card_info.htm body. The isSmsVerified flag decides both
 * whether a code is asked for and where the flow goes after the answer.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Checks the card chosen to find the password on the holder page's form: its whole number, the holder's ID and the bank
 * phone, with a credit card's security code and expiry (check_card_info.htm). After an SMS check
 * the card alone does; otherwise a code goes to the bank phone and OnlyAddCard3Fragment takes it.
 */
public class ForgetPwdValidateFragment extends AddCard2Fragment {

    public static ForgetPwdValidateFragment newInstance(String bankId, String quickPayId, boolean isCredit, String cardDesc,
                                                        String accountName, boolean isSmsVerified) {
        Bundle bundle = new Bundle();
        bundle.putString("bankId", bankId);
        bundle.putString("quickPayId", quickPayId);
        bundle.putBoolean("isCredit", isCredit);
        bundle.putString("cardDesc", cardDesc);
        bundle.putString("accountName", accountName);
        bundle.putBoolean("isSmsVerified", isSmsVerified);
        ForgetPwdValidateFragment fragment = new ForgetPwdValidateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle("验证银行卡");
        ((TextView) view.findViewById(R.id.tv_card_info)).setText(args.getString("cardDesc"));
        // The full card number has to be typed even though a card is already chosen; cardDesc only
        // names that card.
        view.findViewById(R.id.et_card_number).setVisibility(View.VISIBLE);
        view.findViewById(R.id.et_name).setVisibility(View.GONE);
        view.findViewById(R.id.tv_agreement).setVisibility(View.GONE);
        // One flag controls both credit-only fields, so a debit card shows neither.
        int credit = args.getBoolean("isCredit") ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.et_cvv2).setVisibility(credit);
        view.findViewById(R.id.et_expire).setVisibility(credit);
        view.findViewById(R.id.btn_next).setOnClickListener(v -> check());
    }

    private void check() {
        Bundle args = getArguments();
        InputLayout input = getInputLayout();
        // The account name and quickPayId come from the arguments and the rest from the form;
        // there is no short password step and no prefill.
        OnlyAddCard3Fragment smsPage = OnlyAddCard3Fragment.newInstance(3, args.getString("bankId"), input.getContent(InputLayout.CARD_NUMBER),
                input.getContent(InputLayout.MOBILE), input.getContent(InputLayout.CERT_NO), args.getString("accountName"),
                input.getContent(InputLayout.EXPIRE), input.getContent(InputLayout.CVV2), args.getString("quickPayId"),
                null, null, false, null, null);
        boolean isSmsVerified = args.getBoolean("isSmsVerified");
        // Built from the SMS page's arguments, so this check and the later code confirm send the
        // same card fields.
        JSONObject jo = ForgetPwdHasCards3SmsPresenter.checkJson(smsPage.getArguments());
        // Asks the server for a code only when SMS has not been verified yet.
        LogicUtil.jsonPut(jo, "sendSms", !isSmsVerified);
        HttpClient.startRequest("check_card_info.htm", jo, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                // Without an earlier SMS check the code page comes next. Otherwise this check ends
                // the step, and success goes to the controller when one is registered.
                if (!isSmsVerified) {
                    addNextFragment2Activity(smsPage);
                } else if (controller != null) {
                    controller.deal(new BaseEvent("000000", null, activity));
                }
            }
        });
    }
}
