/*
 * The cardholder page of adding a card. It shows the card number from the arguments, name and ID
 * inputs only for accounts that are not real-named, the mobile input, credit-card security code
 * and expiry inputs when the bank asks for them, and the bank's agreements. Subclasses set the
 * flags and agreements, call initView and initBankInputItemView, and override doneClick and
 * updateCreditExpire. InputLayout reads the typed values back by index.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.card.R;

import java.util.ArrayList;

/**
 * The holder page of adding a card (arguments: addcard_bank_id, addcard_card_number ...): name and
 * ID unless the account is real-named, the bank phone, a credit card's security code and expiry
 * when the bank asks for them, and the bank's agreements; doneClick goes on.
 */
public class AddCard2Fragment extends FullSdkFragment {
    /**
     * The bank's agreements. Null or empty hides the agreement line.
     */
    protected ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    /**
     * isNeedCvv2 and showPeriod are read only when initBankInputItemView runs, so set them before
     * calling it.
     */
    protected boolean isNeedCvv2;
    protected boolean showPeriod;
    private InputLayout inputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_addcard_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, so getMobilePhone and getInputLayout work only after the view exists.
        inputLayout = new InputLayout(view);
    }

    protected void initView() {
        ((ActivityTitleBar) findV(R.id.atb)).setTitle("填写持卡人信息");
        // Falls back to an empty string, so a missing argument shows the label with no number.
        String cardNumber = getArguments().getString("addcard_card_number", "");
        ((TextView) findV(R.id.tv_card_info)).setText("卡号 " + cardNumber);
        // A real-named account already has a name and ID, so those inputs hide.
        setIdentityVisible(!BaseData.isRealName());
        ((EditText) findV(R.id.et_expire)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit passes the raw expiry text to updateCreditExpire, which is empty here
                // for subclasses to fill.
                updateCreditExpire(s.toString());
            }
        });
        findV(R.id.btn_next).setOnClickListener(v -> doneClick());
    }

    /** The credit card inputs when the bank asks for them, and the agreements. */
    public void initBankInputItemView(boolean isCredit) {
        // Each input shows only for a credit card whose bank asks for it. For a debit card both
        // inputs hide, whatever the flags say.
        findV(R.id.et_cvv2).setVisibility(isCredit && isNeedCvv2 ? View.VISIBLE : View.GONE);
        findV(R.id.et_expire).setVisibility(isCredit && showPeriod ? View.VISIBLE : View.GONE);
        TextView tvAgreement = (TextView) findV(R.id.tv_agreement);
        if (defaultSignAgreementInfos != null && !defaultSignAgreementInfos.isEmpty()) {
            // Joins the agreements into one linked text after the prefix. LinkMovementMethod makes
            // those links respond to taps.
            tvAgreement.setText(SignAgreementInfo.toLinkableText(getContext(), "同意", defaultSignAgreementInfos));
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgreement.setVisibility(View.VISIBLE);
        } else {
            tvAgreement.setVisibility(View.GONE);
        }
    }

    public void setIdentityVisible(boolean visible) {
        findV(R.id.et_name).setVisibility(visible ? View.VISIBLE : View.GONE);
        findV(R.id.et_cert_no).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only tracks the click; subclasses add the real step.
     */
    protected void doneClick() {
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", null, "nextButton", "click", null);
    }

    protected void updateCreditExpire(String creditExpire) {
    }

    public void showPrefillMobile(String mobile) {
        ((EditText) findV(R.id.et_mobile)).setText(mobile);
    }

    public void showPrefillMobilePhone(String mobile) {
        // Just forwards to showPrefillMobile.
        showPrefillMobile(mobile);
    }

    public String getMobilePhone() {
        return inputLayout.getContent(InputLayout.MOBILE);
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** The inputs of the page by index. */
    public static class InputLayout {
        /**
         * Indexes into IDS. For example, MOBILE = 3 picks IDS[3], which is et_mobile. Index 0 maps
         * to no input.
         */
        public static final int CARD_NUMBER = 1, CERT_NO = 2, MOBILE = 3, NAME = 4, CVV2 = 5, EXPIRE = 6;
        private static final int[] IDS = {0, R.id.et_card_number, R.id.et_cert_no, R.id.et_mobile, R.id.et_name, R.id.et_cvv2, R.id.et_expire};
        private final View root;

        InputLayout(View root) {
            this.root = root;
        }

        /** What is typed in the input, without the spaces that group numbers. */
        public String getContent(int index) {
            // index must be one of the constants 1 to 6.
            EditText input = root.findViewById(IDS[index]);
            // An input with grouping spaces is read without them. Any other input is trimmed, so "
            // 138 0000 " gives "138 0000".
            String text = input instanceof ContentWithSpaceEditText ? ((ContentWithSpaceEditText) input).getTextWithoutSpace() : input.getText().toString().trim();
            // Empty text comes back as null, so callers need to check only one case.
            return TextUtils.isEmpty(text) ? null : text;
        }
    }
}
