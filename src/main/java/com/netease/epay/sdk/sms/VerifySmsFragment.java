/*
 * Shows the shared screen for entering a phone verification code, and hands sending and checking
 * of the code to a presenter chosen in onCreate. newInstance packs the phone number, verify id,
 * title, tips, voice flag, quick-pay id and business type into arguments, and returns either the
 * full-page or the bottom-dialog subclass. onCreate reads those arguments and picks the presenter,
 * which must exist before onCreateView builds the title from its label. The buttons call the
 * presenter's sendSms and verifySms, and the presenter answers through verifyFail and
 * initSendSmsView.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base.view.TitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用短信验证界面
 */
public class VerifySmsFragment extends VerifyFragment implements SendSmsButton.ISendSmsListener, View.OnClickListener {

    private EditText etInputSms;
    private SendSmsButton btnSendSms;
    private TextView tvTips;
    private TextView tvHint;
    /**
     * Protected so subclasses can reach it; in voice mode it is hidden and only receives the click
     * listener.
     */
    protected SmsErrorTextView errorTextView;

    private String mobile;
    private boolean isVoice;
    private String quickPayId;

    /**
     * Set once in onCreate; if it is null, sendSms and onClick show a toast and report an error
     * code instead of calling it.
     */
    protected IVerifySmsPresenter presenter;

    /**
     * The dialog close button and the full-page back button share this handler: it tracks the
     * click and dismisses, then reports a user abort to the verifySms controller, or falls back to
     * a failure callback when no controller is registered.
     */
    protected View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackData(null, "back", "click", null);
            dismissAllowingStateLoss();
            VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            } else {
                ExitUtil.failCallback("FC0000", "用户手动退出该业务");
            }
        }
    };

    /**
     * isFullPage picks the subclass, e.g. true gives VerifySmsFullPageFragment; the verify id is
     * stored under the key uuid, which is the key the presenter reads back.
     */
    public static VerifySmsFragment newInstance(boolean isFullPage, String mobile, String verifyId, String title, String tips, boolean isVoice, String quickPayId, String businessType) {
        VerifySmsFragment fragment;
        if (isFullPage) {
            fragment = new VerifySmsFullPageFragment();
        } else {
            fragment = new VerifySmsBottomDialogFragment();
        }
        Bundle data = new Bundle();
        data.putString("mobile", mobile);
        data.putString("uuid", verifyId);
        data.putString("title", title);
        data.putString("tips", tips);
        data.putBoolean("isVoice", isVoice);
        data.putString("quickPayId", quickPayId);
        data.putString("businessType", businessType);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            isVoice = getArguments().getBoolean("isVoice");
            quickPayId = getArguments().getString("quickPayId");
        }
        // The checks run in this order: the controller's wallet-balance flag wins over everything,
        // then the voice flag, then whether a quick-pay id is present; e.g. isVoice true with an
        // empty quickPayId gives VerifyVoicePresenter.
        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
        if (controller != null && controller.isCbgWalletBalancePay) {
            presenter = new VerifyECardPayPresenter(this);
        } else if (isVoice) {
            presenter = TextUtils.isEmpty(quickPayId) ? new VerifyVoicePresenter(this) :
                    new VerifyQuickVoicePresenter(this);
        } else {
            presenter = TextUtils.isEmpty(quickPayId) ? new VerifySmsPresenter(this) :
                    new VerifyQuickSmsPresenter(this);
        }
        trackData(null, null, "enter", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the layout and title bar id come from overridable methods, so
        // the full-page subclass swaps both.
        View contentView = inflater.inflate(layoutRes(), null);

        onInitTitleView(contentView);

        return contentView;
    }

    protected int layoutRes() {
        return R.layout.epaysdk_frag_verify_sms;
    }

    protected int titleBarId() {
        return R.id.ftb;
    }

    protected TitleBar onInitTitleView(View contentView) {
        TitleBar tb = contentView.findViewById(titleBarId());
        if (tb != null) {
            // presenter.label() is read here, so onCreate must have set the presenter before the
            // view is created.
            tb.setTitle(getString(R.string.epaysdk_input_xx, presenter.label()));
            tb.setCloseListener(closeClick);
        }
        return tb;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInputSms = view.findViewById(R.id.et_input_sms);
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        tvTips = view.findViewById(R.id.tv);
        tvHint = view.findViewById(R.id.tv_hint);
        Button confirmBtn = view.findViewById(R.id.btn_done);

        // This hint stays until a send result replaces it through initSendSmsView.
        etInputSms.setHint("请先获取验证码");
        tvHint.setText(getString(R.string.epaysdk_xx_will_send2_xx, presenter.label(), mobile));
        tvTips.setText(getString(R.string.epaysdk_input_xx_2verify_id, presenter.label()));
        confirmBtn.setText(R.string.epaysdk_ok);

        btnSendSms.setListener(this);
        tvHint.setVisibility(View.VISIBLE);
        confirmBtn.setOnClickListener(this);
        new EditBindButtonUtil(confirmBtn).addEditText(etInputSms);
        etInputSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when text is inserted at position 0 without replacing anything, such as the
                // first digit typed into an empty field, so typing a whole code usually tracks one
                // input event.
                if (start == 0 && before == 0) {
                    trackData(null, "codeInput", "input", null);
                }
            }
        });
        // Non-empty tips passed to newInstance replace the default tips text set above.
        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
        errorTextView = view.findViewById(R.id.tv_receiving_sms_error);
        // Voice mode rewrites the hint to the free-call text and hides the not-received view. SMS
        // mode may request a code at once, and sets the no-SMS type to 1 without a quick-pay id or
        // 2 with one.
        if (isVoice) {
            tvHint.setText(getString(R.string.epaysdk_ne_freephone_call_xx, mobile));
            errorTextView.setVisibility(View.GONE);
        } else {
            if (autoSendSms()) {
                btnSendSms.sendSms(true);
            }
            int noSmsType = TextUtils.isEmpty(quickPayId) ? 1 : 2;
            errorTextView.setNoSmsType(noSmsType);
            errorTextView.setPhoneNum(mobile);
        }
        errorTextView.setOuterOnClickListener(this);
    }

    protected boolean autoSendSms() {
        return true;
    }

    /**
     * Presenter callbacks call this after a send request. A failed send (isSucc false) resets the
     * send button's cooldown so the user can ask again, and only a success focuses the field and
     * shows the keyboard.
     */
    public void initSendSmsView(String label, CharSequence hint, boolean isEditFocused, boolean isSucc) {
        etInputSms.setHint(label);
        tvHint.setText(hint);
        if (isEditFocused) {
            forceShowKeyboard(etInputSms);
        }
        if (!isSucc && btnSendSms != null) {
            btnSendSms.resetColdTime();
        }
    }

    @Override
    public void sendSms() {
        trackData(null, "getCodeButton", "click", null);
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            //P层错误
            ExceptionUtil.uploadSentry("EP0606_P");
        }
    }

    /**
     * Clears the typed code after a failed check so the user enters a fresh one.
     */
    @Override
    public void verifyFail(NewBaseResponse response) {
        etInputSms.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            String smsCode = etInputSms.getText().toString();
            // An empty code is not submitted: the user is told to type it.
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(getActivity(), R.string.epaysdk_verify_code_empty_warning);
            } else {
                trackData(null, "finishButton", "click", null);
                if (presenter != null) {
                    presenter.verifySms(smsCode);
                } else {
                    ToastUtil.show(getActivity(), "出错了");
                    //P层错误
                    ExceptionUtil.uploadSentry("EP0605_P");
                }
            }
        } else if (v == errorTextView) {
            trackData(null, "notReceived", "click", null);
        }
    }

    // 短信验证页的埋点，需要isRealName，仅全屏页上报
    public void trackData(String valueOne, String label, String type, Map<String, String> valueMap) {
        // The map passed in is modified and gains isRealName; a null map is replaced by a new one.
        if (this instanceof VerifySmsFullPageFragment) {
            if (valueMap == null) {
                valueMap = new HashMap<>();
            }
            valueMap.put("isRealName", String.valueOf(BaseData.isRealName()));
            EpayDaTrackUtil.trackEvent("payPasswordFind", "codeVerify", valueOne, label, type, valueMap);
        }
    }

    /**
     * title() may return null, in which case the full page keeps the label-based title; label()
     * names the kind of code in hints and titles.
     */
    interface IVerifySmsPresenter {
        String title();

        String label();

        void sendSms();

        void verifySms(String smsCode);
    }
}
