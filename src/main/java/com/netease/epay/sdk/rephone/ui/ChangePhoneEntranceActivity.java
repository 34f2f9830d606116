/*
 * Entry screen of the phone-change flow, with two modes chosen by the "cbgCustom" extra. In the
 * default mode it shows no layout, makes the status bar translucent on Android M and later, and
 * starts the presenter immediately; it counts as a transparent page, so the customer-service
 * dialog buttons report results. In cbg mode it loads account info to show the bound number. Its
 * button then either starts the change flow or, when no number is bound, routes to the "card"
 * controller to bind one and reports the new number on success.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindPhonePresenter;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;
import com.netease.epay.sdk.train.common.GetAccountInfoTk;

import org.json.JSONObject;

public class ChangePhoneEntranceActivity extends AbsChangePhoneActivity<BindPhonePresenter> implements View.OnClickListener {

    private static final String KEY_CBG_CUSTOM = "cbgCustom";
    private TextView tvTips;
    private TextView btnNext;

    /**
     * Also decides transparentPage: false in cbg mode, true otherwise.
     */
    public boolean cbgCustom = false;
    /**
     * Holds the mobile value from account info. It stays null when none was returned, and onClick
     * then switches to binding a number.
     */
    private String muskPhoneNum;

    private void createCbg() {
        setContentView(R.layout.epaysdk_actv_entrance_bind_phone);

        tvTips = findViewById(R.id.epaysdk_tvBoundPhone);
        btnNext = findViewById(R.id.epaysdk_btnChangeNumber);
        btnNext.setOnClickListener(this);

        // Requests account info for this activity; only cbg mode makes this call.
        Train.get(new GetAccountInfoTk()).of(this)
                .exe(new IReceiver<AccountInfoDto>() {
                    @Override
                    protected void success(AccountInfoDto model) {
                        // A null model and an empty mobile are both treated as "no bound phone",
                        // and the tip and button text change to match.
                        if (model != null && !TextUtils.isEmpty(model.getMobile())) {
                            muskPhoneNum = model.getMobile();
                            tvTips.setText(getString(R.string.epaysdk_password_phone_bound_number, model.getMobile()));
                        } else {
                            tvTips.setText(R.string.epaysdk_rephone_no_phone_tips);
                            btnNext.setText(R.string.epaysdk_rephone_no_phone_btn);
                        }
                    }

                    @Override
                    protected boolean fall(NewBaseResponse response, OtherCase otherCase) {
                        // The failure code and text are reported through deal, which finishes this
                        // screen, before the default handling in super.fall runs.
                        deal(new BaseEvent(response.retcode, response.retdesc));
                        return super.fall(response, otherCase);
                    }
                });

    }

    public static void start(Context context, boolean cbg) {
        Intent intent = new Intent(context, ChangePhoneEntranceActivity.class);
        intent.putExtra(KEY_CBG_CUSTOM, cbg);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            if (TextUtils.isEmpty(muskPhoneNum)) {
                // CBG业务，去绑定一个手机号
                JSONObject jsonObject = ControllerJsonBuilder.getCardJson(false, 3, null);
                // Only a successful result is handled; on failure this screen stays open.
                // optString returns an empty string when "mobilePhone" is absent, so event.obj can
                // be "" rather than null.
                ControllerRouter.route("card", this, jsonObject, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            String mobilePhone = null;
                            JSONObject params = result.otherParams;
                            if (params != null) {
                                mobilePhone = params.optString("mobilePhone");
                            }

                            BaseEvent event = new BaseEvent("000000", null);
                            event.obj = mobilePhone;
                            deal(event);
                        }
                    }
                });
            } else {
                // 用户进入修改手机流程
                presenter.startOperation("");
            }
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

        // Without an intent, the default non-cbg mode is used.
        if (getIntent() != null) {
            cbgCustom = getIntent().getBooleanExtra(KEY_CBG_CUSTOM, false);
        }

        if (cbgCustom) {
            createCbg();
        } else {
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS is added only from API 23 and only when a window exists.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // No layout is set in this mode; the presenter drives the flow straight away.
            presenter.startOperation("");
        }
    }

    @Override
    public boolean transparentPage() {
        return !cbgCustom;
    }
}
