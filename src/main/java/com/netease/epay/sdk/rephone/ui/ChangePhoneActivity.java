/*
 * Screen where the user chooses how to verify before changing the phone. It receives the available
 * pre-check options through the intent and shows at most the first two on two fixed rows. Tapping
 * a row passes that option's checkType to the presenter. When the only option is a
 * password-plus-SMS type, a "number not available" entry appears that opens the customer-service
 * dialog with "FC0000". A missing or empty list opens the same dialog with "FC1903".
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.presenter.ChooseChangePhonePresenter;

import java.util.ArrayList;

public class ChangePhoneActivity extends AbsChangePhoneActivity<ChooseChangePhonePresenter> implements
        View.OnClickListener {

    /**
     * Two fixed slots; list entries beyond index 1 are never shown.
     */
    private TextView[] validateOptionViews = new TextView[2];

    private View tipView;

    private View notAvailableView;

    public ArrayList<QueryBizPrecheck.PreCheck> validCheckList;

    /**
     * Only the two combined password-and-SMS types reveal the entry; setupViews calls this only
     * for a single-option list.
     */
    private void checkAndShowNotAvailableView(@NonNull String checkType) {
        if (TextUtils.equals("PAY_PASSWORD&MOBILE_SMS", checkType) || TextUtils.equals("SHORT_PAY_PASSWORD&MOBILE_SMS", checkType)) {
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    private void handleClickOptionView(View v) {
        Object tag = v.getTag();
        // Only rows that initOptionView filled carry a PreCheck tag; with a one-entry list,
        // clicking the second row does nothing.
        if (tag instanceof QueryBizPrecheck.PreCheck) {
            QueryBizPrecheck.PreCheck preCheck = (QueryBizPrecheck.PreCheck) tag;
            super.presenter.startOperation(preCheck.checkType);
        }
    }

    private void initOptionView(QueryBizPrecheck.PreCheck check, TextView optionView) {
        optionView.setTag(check);

        // An unrecognised type gives -1, so the row keeps its layout visibility and text but is
        // still tagged and clickable.
        @StringRes int textContent = mapValidateOptionTextContent(check.checkType);
        if (textContent != -1) {
            optionView.setVisibility(View.VISIBLE);
            optionView.setText(textContent);
        }
    }

    @StringRes
    private int mapValidateOptionTextContent(String type) {
        if (TextUtils.equals(type, "SHORT_PAY_PASSWORD&MOBILE_SMS") || TextUtils.equals(type, "PAY_PASSWORD&MOBILE_SMS")) {
            return R.string.epaysdk_password_phone_pay_and_code;
        }
        if (TextUtils.equals(type, "FACE_RECOGNITION")) {
            return R.string.epaysdk_password_phone_face;
        }
        return -1;
    }

    private void setupActions() {

        validateOptionViews[0].setOnClickListener(this);
        validateOptionViews[1].setOnClickListener(this);

        tipView.setOnClickListener(this);
        notAvailableView.setOnClickListener(this);
    }

    private void setupViews() {
        validateOptionViews[0] = findViewById(R.id.epaysdk_line_1);
        validateOptionViews[1] = findViewById(R.id.epaysdk_line_2);

        tipView = findViewById(R.id.epaysdk_changePhone_tvTips);
        notAvailableView = findViewById(R.id.epaysdk_changePhone_tvNotAvailable);

        int listSize = validCheckList.size();
        // For example, 3 options give 2 filled rows, and 1 option fills only the first row.
        int validateSize = Math.min(validateOptionViews.length, listSize);
        for (int i = 0; i < validateSize; ++i) {
            QueryBizPrecheck.PreCheck check = validCheckList.get(i);
            initOptionView(check, validateOptionViews[i]);
        }

        if (validCheckList.size() == 1) {
            checkAndShowNotAvailableView(validCheckList.get(0).checkType);
        }
    }

    public static void start(Context context, ArrayList<QueryBizPrecheck.PreCheck> validList) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putParcelableArrayListExtra("changeNumberType", validList);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both option rows share one handler; the row's tag carries its option.
        if (id == R.id.epaysdk_line_1) {
            // 验证方式1
            handleClickOptionView(v);
        } else if (id == R.id.epaysdk_line_2) {
            // 验证方式2
            handleClickOptionView(v);
        } else if (id == R.id.epaysdk_changePhone_tvNotAvailable) {
            // 该手机号不可用
            showCustomerServiceDialog("FC0000", "用户手动退出该业务");
        }

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_change_number);

        validCheckList = getIntent().getParcelableArrayListExtra("changeNumberType");
        // setupViews and setupActions are skipped, so the dialog is the only way forward; this
        // page is not transparent, so neither button reports through deal.
        if (validCheckList == null || validCheckList.isEmpty()) {
            showCustomerServiceDialog("FC1903", "SDK内部出现错误退出");
            return;
        }
        setupViews();
        setupActions();
    }
}
