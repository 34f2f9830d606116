/*
 * Shows the authorization step of binding a payment account, in one of two modes chosen by
 * PayData.checkBindMobileInfo.needSmsVerify. With SMS verification, the user keeps or retypes a
 * mobile number, requests a code through send_auth_code.htm and confirms it through
 * validate_auth_code.htm. Only after a successful validation is the number written back to
 * checkBindMobileInfo.mobile and PayBindAccountFragment opened. Without SMS verification, the
 * masked number is shown and the confirm button opens PayBindAccountFragment directly.
 * verifyMobile and showMobilePhone are shared by the text watcher, the send and validate requests
 * and the modify link, and closing, going back or the system back key all abort the pay flow
 * through exitPay.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ClearEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SimpleEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付绑定协议页
 * */
public class PayBindAccountAuthFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener {

    private ClearEditText etAccount;
    private SimpleEditText etInputSms;
    private SendSmsButton sendSmsButton;
    private Button btnNext;
    /**
     * Built while btnNext is still null; initView later attaches the real button with setButton
     * and registers the inputs it watches.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    /**
     * True while etAccount shows the prefilled masked number; the first edit then clears the whole
     * field instead of altering the mask.
     */
    boolean showMobilePhone = false;
    /**
     * Full number that codes are sent to and validated against; set from the prefilled mobile or
     * after a successful send, and set back to null whenever the account text changes or the
     * modify link clears it.
     */
    private String verifyMobile;
    private TextView tvModify;

    /**
     * Sets showMobilePhone to false before setText(""), so the text watcher, which fires again for
     * this change, does not call back into this method; it also hides the modify link and restores
     * the clear icon for free typing.
     */
    private void clearAccountInputView() {
        showMobilePhone = false;
        etAccount.setText("");
        etAccount.requestFocus();
        tvModify.setVisibility(View.GONE);
        etAccount.setClearIconVisible(false);
        etAccount.setShowClearIcon(true);
        verifyMobile = null;
    }

    /**
     * Reports a user abort through the pay controller's deal when one is registered under "pay",
     * otherwise straight to ExitUtil with code FC0000.
     */
    private void exitPay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity());
            controller.deal(event);//失败回调
        } else {
            ExitUtil.failCallback("FC0000", "用户手动退出该业务");
        }
    }

    /**
     * The title depends on needSmsVerify; both the close and back buttons end the whole pay flow,
     * not just this page.
     */
    private void initTitleBar(FragmentTitleBar ftb) {
        if (PayData.checkBindMobileInfo.needSmsVerify) {
            ftb.setTitle("换绑支付账号");
        } else {
            ftb.setTitle("授权提示");
        }
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPay();
            }
        });

        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPay();
            }
        });
    }

    private void initView(View root) {
        etAccount=root.findViewById(R.id.etAccount);
        tvModify = root.findViewById(R.id.tvModify);
        etInputSms=root.findViewById(R.id.etInputSms);
        sendSmsButton=root.findViewById(R.id.btnSendSms);
        btnNext=root.findViewById(R.id.btn_done);
        // SMS mode shows the account and code rows and the no-SMS help link and hides the plain
        // phone line; the else branch does the reverse.
        if (PayData.checkBindMobileInfo.needSmsVerify) {
            SmsErrorTextView mTvErrorGetSms = root.findViewById(R.id.tv_receiving_sms_error);
            mTvErrorGetSms.setVisibility(View.VISIBLE);
            root.findViewById(R.id.rlAccountContainer).setVisibility(View.VISIBLE);
            etAccount.setVisibility(View.VISIBLE);
            root.findViewById(R.id.rlSmsContainer).setVisibility(View.VISIBLE);
            root.findViewById(R.id.tv_phone_auth).setVisibility(View.GONE);
            mTvErrorGetSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoSmsFragment noSmsFragment = NoSmsFragment.getInstance(
                            getString(R.string.epaysdk_acid_no_sms_tips, BaseData.getSerivcePhone()));
                    noSmsFragment.show(getFragmentManager(), "noSmsFragment");
                }
            });
            sendSmsButton.setListener(new SendSmsButton.ISendSmsListener() {
                @Override
                public void sendSms() {
                    sendSmsAction();
                }

            });
            // With a known mobile, verifyMobile is set before the send call so that any send
            // through the listener uses the full number rather than the masked text in etAccount.
            if (!TextUtils.isEmpty(PayData.checkBindMobileInfo.mobile)) {
                verifyMobile = PayData.checkBindMobileInfo.mobile;
                etAccount.setText(PayData.checkBindMobileInfo.maskedMobile);
                setAccountInputView();
                sendSmsButton.sendSms(true);
                etInputSms.requestFocus();
                forceShowKeyboard(etInputSms, 500L);
            } else {
                // Without a number, sending stays off until the watcher below sees eleven
                // characters.
                sendSmsButton.setEnabled(false);
                etAccount.requestFocus();
                forceShowKeyboard(etAccount);
            }

            // Registered after the prefill above, so setting the masked text does not fire it and
            // wipe verifyMobile.
            etAccount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: the field shows the masked number and the user types one character;
                    // showMobilePhone is true, so the field is emptied and the modify link hidden.
                    // The nested call from that setText sees showMobilePhone false, and both calls
                    // disable sending because the length 0 is not 11.
                    if (showMobilePhone) {
                        clearAccountInputView();
                    }
                    // The number typed now gets the next code and is the one validated.
                    verifyMobile = null;
                    sendSmsButton.resetColdTime();
                    sendSmsButton.setEnabled(s.toString().length() == 11);
                }
            });
            // Clearing and setButton come first because the helper was built before btnNext
            // existed; it is then tied to the code and account inputs.
            util.clearEditTexts();
            util.setButton(btnNext);
            util.addEditText(etInputSms);
            util.addEditText(etAccount);
        } else {
            SmsErrorTextView mTvErrorGetSms = root.findViewById(R.id.tv_receiving_sms_error);
            mTvErrorGetSms.setVisibility(View.GONE);
            root.findViewById(R.id.rlAccountContainer).setVisibility(View.GONE);
            etAccount.setVisibility(View.GONE);
            root.findViewById(R.id.rlSmsContainer).setVisibility(View.GONE);
            root.findViewById(R.id.tv_phone_auth).setVisibility(View.VISIBLE);
            // Keeps the layout's default text when no masked number is present.
            if (!TextUtils.isEmpty(PayData.checkBindMobileInfo.maskedMobile)) {
                ((TextView) root.findViewById(R.id.tv_phone_auth)).setText(PayData.checkBindMobileInfo.maskedMobile);
            }
        }
        ArrayList<SignAgreementInfo> list = PayData.checkBindMobileInfo.agreementInfos;
        // The agreement line is filled only for a non-empty list; LinkMovementMethod makes the
        // generated links clickable, and a highlight color of 0 leaves no tint when one is tapped.
        if (list!=null&&list.size()>0){
            TextView tvProtocol = root.findViewById(R.id.tv_protocol);
            tvProtocol.setText(SignAgreementInfo.toLinkableText(
                    getContext(),
                    getString(R.string.epaysdk_read_and_agree),
                    PayData.checkBindMobileInfo.agreementInfos
            ));
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvProtocol.setHighlightColor(0);
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before branching, so the click is recorded in both modes, even when
                // validation stops early on an empty code.
                trackData(null, "confirmAuth","click",null);
                if (PayData.checkBindMobileInfo.needSmsVerify) {
                    validateSmsAction();//校验一下验证码是否正确，好处理错误
                } else {
                    PayBindAccountFragment.showPayBindAccountFragment(getActivity());
                }
            }
        });
    }

    private void sendSmsAction() {
        // Uses verifyMobile when set (the prefilled or last sent number), else whatever is typed;
        // it is captured final so the success callback records exactly the number the code went
        // to.
        final String mobile = TextUtils.isEmpty(verifyMobile) ? etAccount.getText().toString() : verifyMobile;
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "businessType", "bindMobileAuth");
        LogicUtil.jsonPut(json, "smsType", "MOBILE_SMS");
        LogicUtil.jsonPut(json, "mobile", mobile);


        HttpClient.startRequest("send_auth_code.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse res) {
                super.onUnhandledFail(activity, res);
                // Resets the send button's cool-down after the default failure handling, so a
                // failed send can be retried.
                sendSmsButton.resetColdTime();
            }

            @Override
            public void success(FragmentActivity activity, Object dataWillSave) {
                // Only a successful send fixes the number; validateSmsAction later sends this
                // value as mobile.
                verifyMobile = mobile;
            }
        });
    }

    private void setAccountInputView() {
        // When changing the number is forbidden the field is just disabled; otherwise it stays
        // editable but in the prefilled state, with the clear icon hidden and the modify link
        // shown to wipe it.
        if (PayData.checkBindMobileInfo.inputMobileForbidden) {
            etAccount.setEnabled(false);
        } else {
            showMobilePhone = true;
            etAccount.setEnabled(true);
            etAccount.setShowClearIcon(false);
            tvModify.setVisibility(View.VISIBLE);
            tvModify.setOnClickListener(new View.OnClickListener() {
                @Override   
                public void onClick(View v) {
                    clearAccountInputView();
                }
            });
            etAccount.setClearIconVisible(false);
        }
    }

    /**
     * Entry point for callers; the fragment reads its state from PayData.checkBindMobileInfo,
     * which must be filled before the view is created.
     */
    public static void showPayBindAccountAuthFragment(final FragmentActivity activity) {
        PayBindAccountAuthFragment fragment = new PayBindAccountAuthFragment();
        LogicUtil.showFragmentInActivity(fragment, activity);
    }

    private void validateSmsAction() {
        // An empty code is rejected locally with a toast and no request; otherwise the typed code
        // is paired with verifyMobile, not with the current text of etAccount.
        if (TextUtils.isEmpty(etInputSms.getText().toString())) {
            ToastUtil.show(getActivity(), getString(R.string.epaysdk_input_sms_code));
            return;
        }
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "businessType", "bindMobileAuth");
        LogicUtil.jsonPut(json, "smsType", "MOBILE_SMS");
        LogicUtil.jsonPut(json, "mobile", verifyMobile);
        LogicUtil.jsonPut(json, "validContent", etInputSms.getText().toString());
        HttpClient.startRequest("validate_auth_code.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(final NewBaseResponse res) {
                // A failure resets the send button according to flagAuthCodeEffective and empties
                // the code field for re-entry.
                if (res != null) {
                    sendSmsButton.resetColdTime(res.flagAuthCodeEffective);
                }
                etInputSms.setText("");
                // Only this retcode gets a two-button dialog: cancel fails the pay flow with the
                // server's code and message, while re-enter adds no action of its own. Returning
                // true marks it handled; other codes fall back to the default handling.
                if ("069140".equals(res.retcode)) {
                    TwoButtonMessageFragment errorDialog = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return res.retdesc;
                        }

                        @Override
                        public String getLeft() {
                            return "取消";
                        }

                        @Override
                        public void leftClick() {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                BaseEvent event = new BaseEvent(res.retcode, res.retdesc, getActivity());
                                controller.deal(event);//失败回调
                            } else {
                                ExitUtil.failCallback(res.retcode, res.retdesc);
                            }
                        }

                        @Override
                        public String getRight() {
                            return "重新输入";
                        }

                        @Override
                        public void rightClick() {
                        }
                    });
                    errorDialog.show(getFragmentManager(), "errorDialog");
                    trackData("noAvailableAccountWindow",null,"exposure",null);
                    return true;
                }
                return super.parseFailureBySelf(res);
            }

            @Override
            public void success(FragmentActivity activity, Object dataWillSave) {
                // Stores the validated number so PayBindAccountFragment and later steps see the
                // number that passed verification.
                PayData.checkBindMobileInfo.mobile = verifyMobile;
                PayBindAccountFragment.showPayBindAccountFragment(getActivity());
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        exitPay();
        return true;
    }

    public void trackData(String eventName, String eventCode, String actionCode, Map<String,String> attrMap) {
        // A null map is replaced by a new one; a passed map is changed in place with greyGroup
        // added. All events are filed under bindAuth.
        if (attrMap == null){
            attrMap = new HashMap<>();
        }
        attrMap.put("greyGroup", PayData.checkBindMobileInfo.getGreyGroup());
        EpayDaTrackUtil.trackEvent("bindAuth", "bindAuth", eventName, eventCode,actionCode, attrMap);
    }
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and, after the title bar and views are set up and the enter
        // event tracked, wrapped in MockDialogFragmentLayout as this override's return type
        // requires.
        View root = inflater.inflate(R.layout.epaysdk_frag_pay_bind_account_auth, null);

        initTitleBar(root.findViewById(R.id.ftb));

        initView(root);
        trackData(null, null,"enter", null);
        return new MockDialogFragmentLayout(getActivity(), root);
    }
}
