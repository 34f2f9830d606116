/*
 * Collects the user's real name, ID number and phone number and carries out real-name activation
 * for the controller registered as "confirmID". When the next button is tapped with all three
 * fields filled, it either calls realNameId at once (when the launch intent reports a valid risk
 * SMS) or sends an SMS code and shows ConfirmIdSmsFragment, whose successful check calls
 * realNameId back on this activity. realNameId encrypts the name and ID number and posts them to
 * real_name_activate.htm. Only after that succeeds does it post the password from the intent to
 * set_short_pay_pwd.htm, and that result is reported to the controller. Launch extras are read in
 * onCreateSdkActivity, and uuid and the button label come from the ConfirmIdController instance.
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.TipsView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmIDActivity extends SdkActivity {

    private EditText edName;
    private ContentWithSpaceEditText edIdNum;
    private ContentWithSpaceEditText edPhoneNum;
    private TextView tvAgree;
    private Button btnNext;
    /**
     * Agreement page address from the "server_url" extra, opened when the agreement text is
     * tapped.
     */
    private String serverUrl;
    /**
     * Password from the "dwspDecode" extra, sent as shortPayPwd only after activation has
     * succeeded.
     */
    private String dwspDecode;
    /**
     * Phone from the "phone" extra; when non-empty the phone field is prefilled and locked, and a
     * different tip text is shown.
     */
    private String phoneNum;
    /**
     * Passed to the SMS fragment, where it picks protectSmsValidItem (true) or phoneMsgValidItem
     * with the phone number (false).
     */
    private boolean hadProtect;
    /**
     * When true the SMS step is skipped and the next button may carry the controller's label,
     * because this button then finishes the flow directly.
     */
    private boolean hasValidRiskSms;
    /**
     * Sent with the activation request; it stays null when no ConfirmIdController instance exists
     * at creation.
     */
    private String uuid;
    private String btnString;

    /**
     * Hands an outcome event to the "confirmID" controller; if none is registered the event is
     * dropped silently.
     */
    private void exitController(BaseEvent event) {
        ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
        if (controller != null) {
            controller.deal(event);
        }
    }

    @Override
    public void back(View back) {
        DATrackUtil.trackEventWithBizType("backButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
        super.back(back);
        // The cancel code FC0000 is reported only after the default back handling has run.
        exitController(new BaseEvent("FC0000", "用户手动退出该业务", this));

    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }


    /**
     * One listener serves both the agreement text and the next button; the branch is chosen by
     * comparing the clicked view by identity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvAgree) {
                JumpUtil.gotoServePact(ConfirmIDActivity.this, "网易支付服务协议", serverUrl);
            }

            if (v == btnNext) {
                // Fields are checked in the order name, ID, phone, and the first empty one shows a
                // toast and stops; name is read as raw text, the other two through
                // getTextWithoutSpace.
                if (TextUtils.isEmpty(edName.getText().toString())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请填写本人姓名");
                    return;
                }
                if (TextUtils.isEmpty(edIdNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(edPhoneNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入手机号");
                    return;
                }
                DATrackUtil.trackEventWithBizType("nextButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
                // A valid risk SMS means no new code is needed, so activation starts at once.
                if (hasValidRiskSms) {
                    realNameId();
                } else {
                    JSONObject authCodeSender = new JsonBuilder().build();
                    LogicUtil.jsonPut(authCodeSender, "phoneNo", edPhoneNum.getTextWithoutSpace());
                    // Only success is overridden, so the fragment appears only when the code was
                    // sent; failures fall to NetCallback's own handling.
                    HttpClient.startRequest("send_phone_auth_code.htm", authCodeSender, false, ConfirmIDActivity.this, new NetCallback<Object>() {
                        @Override
                        public void success(FragmentActivity activity, Object info) {
                            // The phone number is read again here, so the fragment gets the
                            // field's value at the moment the send succeeded.
                            LogicUtil.showFragmentInActivity(ConfirmIdSmsFragment.newInstance(edPhoneNum.getTextWithoutSpace(), hadProtect, btnString), ConfirmIDActivity.this);
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_conf_id);
        View rootView = findViewById(android.R.id.content);
        // The content root can be missing, so the background and its description are set only when
        // it is found.
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            rootView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        edName = findViewById(R.id.etName);
        edIdNum = findViewById(R.id.etIdentity);
        edPhoneNum = findViewById(R.id.etPhone);
        btnNext = findViewById(R.id.btnNext);
        tvAgree = findViewById(R.id.tvAgreement);
        tvAgree.setOnClickListener(onClickListener);
        edIdNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        edName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        btnNext.setOnClickListener(onClickListener);
        // Any missing extra leaves its field at null or false, which the later checks treat as "no
        // phone" or "no risk SMS".
        if (getIntent() != null) {
            phoneNum = getIntent().getStringExtra("phone");
            serverUrl = getIntent().getStringExtra("server_url");
            dwspDecode = getIntent().getStringExtra("dwspDecode");
            hadProtect = getIntent().getBooleanExtra("hadProtect", false);
            hasValidRiskSms = getIntent().getBooleanExtra("hasValidRiskSms", false);
        }

        // Locking a prefilled phone keeps the SMS code going to the number the server already
        // holds.
        if (!TextUtils.isEmpty(phoneNum)) {
            edPhoneNum.setText(phoneNum);
            edPhoneNum.setEnabled(false);
        }

        TipsView tipsView = findViewById(R.id.ivTips);
        String explain;
        if (TextUtils.isEmpty(phoneNum)) {
            explain = getString(R.string.epaysdk_acid_phone_tips_nop);
            tipsView.setContent(getString(R.string.epaysdk_phone), explain);
        } else {
            // A non-empty CONFIRM_ID_KEY from the front-end config replaces the built-in tip; with
            // no prefilled phone the other built-in tip is always used.
            if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.CONFIRM_ID_KEY)) {
                explain = BaseData.frontConfigMap.CONFIRM_ID_KEY;
            } else {
                explain = getString(R.string.epaysdk_acid_phone_tips_hasp);
            }
            tipsView.setContent(getString(R.string.epaysdk_phone), explain);
        }

        // The label is applied only on the risk-SMS path; on the SMS path it is handed to the
        // fragment's verify button instead.
        if (ConfirmIdController.getInstance() != null) {
            this.uuid = ConfirmIdController.getInstance().getUuid();
            this.btnString = ConfirmIdController.getInstance().getBtnString();
            if (!TextUtils.isEmpty(btnString) && hasValidRiskSms)
                btnNext.setText(btnString);
        }

        DATrackUtil.trackEventWithBizType("enter", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
    }

    /**
     * Also called by ConfirmIdSmsFragment after the code is verified, so it must stay reachable
     * from that class.
     */
    protected void realNameId() {
        JSONObject authDwspReq = new JsonBuilder().addBizType().build();
        JSONObject activateInfo = new JSONObject();
        try {
            // The AES key comes from the top bus; each value is AES-encoded and then
            // Base64-encoded, so the request carries no plain name or ID number.
            String authAesPwd = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String realNameValue = edName.getText().toString();
            String identityNoValue = edIdNum.getTextWithoutSpace();
            activateInfo.put("realNameEncrypt", SdkBase64.encode(AES.encode(realNameValue, authAesPwd)));
            activateInfo.put("identityNoEncrypt", SdkBase64.encode(AES.encode(identityNoValue, authAesPwd)));
            authDwspReq.put("activateInfo", activateInfo);
            authDwspReq.put("uuid", uuid);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0601_P");
        }

        // The two requests are chained: the password request starts only inside this success
        // callback.
        HttpClient.startRequest("real_name_activate.htm", authDwspReq, false, ConfirmIDActivity.this, new NetCallback<Object>() {
            @Override
            public void success(final FragmentActivity activity, Object info) {
                JSONObject setPayPwdReq = new JsonBuilder().build();
                LogicUtil.jsonPut(setPayPwdReq, "shortPayPwd", dwspDecode);
                LogicUtil.jsonPut(setPayPwdReq, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                HttpClient.startRequest("set_short_pay_pwd.htm", setPayPwdReq, false, ConfirmIDActivity.this, new NetCallback<Object>() {
                    // A failure of the password step forwards the server's retcode and retdesc to
                    // the controller.
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        exitController(new BaseEvent(response.retcode, response.retdesc, activity));
                    }

                    @Override
                    public void success(FragmentActivity activity, Object object) {
                        // "000000" is the success code reported to the controller.
                        exitController(new BaseEvent("000000", "", activity));
                    }
                });

                // Success is tracked as soon as the password request is started, not when it
                // finishes.
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "success", null);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Failure is tracked with the server message (null when there is no response), and
                // the superclass's return value is kept so default failure handling is unchanged.
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "fail",
                        response != null ? response.retdesc : null);
                return super.parseFailureBySelf(response);
            }
        });
    }

}
