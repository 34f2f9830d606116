/*
 * Drives a payment-management screen whose rows let the user set, reset or change the payment
 * password, toggle a protection switch and fingerprint payment, change the secure phone number and
 * open a self-help page. Subclasses supply the account facts through the abstract getters and
 * store changes through the abstract updaters, and refreshViewState reads those getters to set row
 * visibility, labels and checkbox states. A click is tracked, may set CoreData.biz, and hands the
 * flow to ControllerRouter, whose callback updates the views and the subclass state. A local
 * broadcast or a started password flow marks the screen stale, and the next onResume calls
 * refresh.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.finger.FingerController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsManagerActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Fetched again by dealGenProtect on every refreshViewState; onSwitchGen reads its checked
     * state to decide which way to switch.
     */
    private CheckBox checkBoxGen;
    private CheckBox checkBoxFinger;

    private TextView tvSetPwd;

    private View vSetForgetPwd;
    private View vModifyPwd;
    private View vSwitchGen;
    private View vSwitchFinger;
    private TextView tvModifySecurePhoneNo;
    private TextView tvMaskPhoneNo;
    private TextView tvHelpSelf;

    /**
     * Shown only when a short password exists. The second view is the same tv_modify_pwd view as
     * vModifyPwd, so hiding it also hides the modify-password row.
     */
    private View vDivierNoShortGone, vTextViewNoShortGone;

    /**
     * Taken from the launching intent and defaults to true; when false, the modify hint text is
     * blanked and shrunk to a 12dp spacer.
     */
    private boolean showModifyPwdHint;

    /**
     * Set by the add-card broadcast and after a set/forget password flow starts; onResume uses it
     * up once.
     */
    private boolean isNeedRefresh = false;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Only reveals the fingerprint rows when canSet is true; a false value leaves their visibility
     * as it is. checkBoxFinger must already be assigned, which refreshViewState does just before
     * calling this.
     */
    private void dealFingerViews(boolean canSet) {
        if (canSet) {
            findViewById(R.id.fl_open_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_finger_tips).setVisibility(View.VISIBLE);
            checkBoxFinger.setChecked(isOpenFingerprintPay());
        }
    }

    /**
     * Always refetches the checkbox, but only reveals the protection rows when hasProtect is true;
     * it never hides them.
     */
    private void dealGenProtect(boolean hasProtect) {
        checkBoxGen = findViewById(R.id.cb_gen_status);
        if (hasProtect) {
            findViewById(R.id.fl_close_gen).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_close_gen_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * tvSetPwd and the hidden modify row track the same hasShortPwd answer that onSetorForgetPwd
     * uses to choose a flow, so the row's label always matches what clicking it starts.
     */
    private void dealHasShortpwd(boolean hasShortPwd) {
        if (!hasShortPwd) {
            vDivierNoShortGone.setVisibility(View.GONE);
            vTextViewNoShortGone.setVisibility(View.GONE);
            tvSetPwd.setText("设置手机支付密码");
        } else {
            vDivierNoShortGone.setVisibility(View.VISIBLE);
            vTextViewNoShortGone.setVisibility(View.VISIBLE);
            tvSetPwd.setText("忘记手机支付密码");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the flag is already set if that call leads into
        // onCreateSdkActivity, which reads it.
        showModifyPwdHint = getIntent().getBooleanExtra("showModifyPwdHint", true);
        super.onCreate(savedInstanceState);
        // Paired with removeTempKeepActivityClass in onDestroy.
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);

        IntentFilter countFilter = new IntentFilter("com.netease.epay.sdk.add.card.suc");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, countFilter);
    }

    /**
     * Only marks the screen stale; the reload itself waits for the next onResume.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            rootView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        // tvSetPwd and vSetForgetPwd both point at tv_forget_pwd: one is used for the label, the
        // other for click matching.
        tvSetPwd = findViewById(R.id.tv_forget_pwd);
        vDivierNoShortGone = findViewById(R.id.v_divier1);
        vTextViewNoShortGone = findViewById(R.id.tv_modify_pwd);
        vSetForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvModifySecurePhoneNo = findViewById(R.id.tvModifySecurePhoneNo);
        tvMaskPhoneNo = findViewById(R.id.tvMaskPhoneNo);
        tvHelpSelf = findViewById(R.id.tv_help_self);

        vModifyPwd = findViewById(R.id.tv_modify_pwd);
        vSwitchGen = findViewById(R.id.v_close_gen);
        vSwitchFinger = findViewById(R.id.v_switch_finger);

        vSetForgetPwd.setOnClickListener(this);
        vModifyPwd.setOnClickListener(this);
        vSwitchGen.setOnClickListener(this);
        vSwitchFinger.setOnClickListener(this);

        if (!showModifyPwdHint) {
            TextView tvModifyPwdHint = findViewById(R.id.tvModifyPwdHint);
            tvModifyPwdHint.setText("");
            tvModifyPwdHint.setHeight(UiUtil.dp2px(this, 12));
        }

        // Initial draw from the subclass getters; later redraws depend on what the subclass does
        // in refresh.
        refreshViewState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // The click handlers overwrite CoreData.biz with password-flow values, so leaving this
        // screen puts it back to the wallet value.
        CoreData.biz = BizType.BIZ_WALLET;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            // Cleared before refresh so each stale mark leads to exactly one reload.
            isNeedRefresh = false;
            refresh();
        }
    }

    /**
     * Rebuilds every row from the subclass getters. The phone and self-help rows are both shown
     * and hidden here, while the protection and fingerprint rows are only ever revealed.
     */
    protected void refreshViewState() {
        if (showModifyPhoneEntrence()) {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.VISIBLE);
            tvMaskPhoneNo.setText(getMaskProtectPhone());
            tvModifySecurePhoneNo.setOnClickListener(this);
        } else {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.GONE);
        }
        dealGenProtect(hasProtect());
        if (checkBoxGen != null) {
            checkBoxGen.setChecked(isFreePassProtect());
        }
        dealHasShortpwd(hasShortPwd());
        checkBoxFinger = findViewById(R.id.cb_finger_status);
        // parseFingerStatus turns the open and can-set flags into the single yes/no that decides
        // whether the fingerprint rows appear.
        dealFingerViews(FingerController.parseFingerStatus(this, isOpenFingerprintPay(), isCanSetFingerprintPay()));
        if (showSelfHelpEntrence()) {
            findViewById(R.id.llHelpSelf).setVisibility(View.VISIBLE);
            tvHelpSelf.setOnClickListener(this);
        } else {
            findViewById(R.id.llHelpSelf).setVisibility(View.GONE);
        }
    }

    private void onModifyPwd() {
        // biz is set before routing so the modify-password flow runs under its own business type.
        CoreData.biz = BizType.BIZ_MODIFY_PWD;
        ControllerRouter.route("modifyPwd", AbsManagerActivity.this, null, null);
    }

    private void onSetorForgetPwd() {
        if (hasShortPwd()) {
            CoreData.biz = BizType.BIZ_FORGET_PWD;
            trackData("findPasswordClick", null);
        } else {
            CoreData.biz = BizType.BIZ_SET_PWD;
            trackData("setPasswordClick", null);
        }
        // Passes 1 when a short password exists (forget flow) and 2 when not (set flow). On
        // success, the row switches to the forget label and the subclass records that a password
        // now exists.
        ControllerRouter.route("resetPwd", AbsManagerActivity.this, ControllerJsonBuilder.getResetPwdJson(false,hasShortPwd()?1:2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    dealHasShortpwd(true);
                    updateHasShortPwd(true);
                }
            }
        });
        // Set as soon as the flow starts, whatever its result, so the next onResume reloads the
        // screen.
        isNeedRefresh = true;
    }

    private void onSwitchGen() {
        // Passes 1 while the box is checked and 2 while unchecked. The box is flipped only on
        // success, so a failed or cancelled flow leaves it as it was.
        ControllerRouter.route("close_risk", AbsManagerActivity.this, ControllerJsonBuilder.getCloseRiskJson(checkBoxGen.isChecked() ? 1 : 2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess){
                    checkBoxGen.setChecked(!checkBoxGen.isChecked());
                }
            }
        });
    }

    private void onSwitchFinger() {
        String fingerState;
        // A checked box means fingerprint pay is on, so the click closes it after a confirmation
        // dialog; otherwise it opens it directly.
        if (checkBoxFinger.isChecked()) {
            fingerState = "closeFingerPay";

            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                @Override
                public void rightClick() {
                    // Only the dialog's right button starts the close flow, with mode 2. Success
                    // leaves fingerprint pay off; failure keeps it on and shows result.msg.
                    ControllerRouter.route("finger", AbsManagerActivity.this, ControllerJsonBuilder.getFingerJson(2, false,null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                dealCloseFingerResult(false, null);
                            } else {
                                dealCloseFingerResult(true, result.msg);
                            }
                        }
                    });
                }

                @Override
                public String getMsg() {
                    return "确定暂停使用指纹支付";
                }

                @Override
                public String getRight() {
                    return "暂停使用";
                }
            }).show(getSupportFragmentManager(), "closeFinger_confirm");
        } else {
            fingerState = "openFingerPay";

            // The open flow uses mode 1 and passes whether fingerprint pay can be set. Failure
            // leaves it off and shows result.msg, except when the code is FC0000, which shows
            // nothing.
            ControllerRouter.route("finger", AbsManagerActivity.this, ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprintPay(),null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        dealCloseFingerResult(true, null);
                    } else {
                        dealCloseFingerResult(false, !"FC0000".equals(result.code) ? result.msg : null);
                    }
                }
            });
        }
        // Tracked when the user clicks, before any flow result, with state set to openFingerPay or
        // closeFingerPay.
        Map<String, String> map = new HashMap<>();
        map.put("state", fingerState);
        trackData("fingerPayClick", map);
    }

    /**
     * Used for both opening and closing: success means fingerprint pay is now on. It clears
     * fragments, which dismisses the confirm dialog. Example: closing fails with msg "x", so it is
     * called with (true, "x"); the subclass keeps the feature open, the box stays checked and "x"
     * is toasted.
     */
    public void dealCloseFingerResult(boolean success, String msg) {
        LogicUtil.clearAllFragments(this);
        updateIsOpenFingerprintPay(success);
        checkBoxFinger.setChecked(success);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields set in onCreateSdkActivity.
        if (v == vSetForgetPwd) {
            onSetorForgetPwd();
        } else if (v == vModifyPwd) {
            trackData("fmodifyPasswordClick", null);
            onModifyPwd();
        } else if (v == vSwitchGen) {
            onSwitchGen();
        } else if (v == vSwitchFinger) {
            onSwitchFinger();
        } else if (v == tvModifySecurePhoneNo) {
            trackData("modifyMobileClick", null);
            JSONObject json = new JSONObject();
            // The flow receives the current masked secure phone under verifyPhone.
            LogicUtil.jsonPut(json, "verifyPhone", getMaskProtectPhone());
            ControllerRouter.route("modifyPhone", this, json, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // Finishes whatever activity the modify-phone flow hands back before handling
                    // the result.
                    if (result.activity != null) {
                        result.activity.finish();
                    }
                    // Only a successful result carrying a String updates the phone: it is stored
                    // through the subclass, and the label is re-read from getMaskProtectPhone.
                    if (result.isSuccess && result.obj instanceof String) {
                        ToastUtil.show(AbsManagerActivity.this, R.string.epaysdk_modify_success);
                        Object phone = result.obj;
                        if (phone instanceof String) {
                            setMaskProtectPhone((String) phone);
                            tvMaskPhoneNo.setText(getMaskProtectPhone());
                        }
                    }
                }
            });
        } else if (v == tvHelpSelf) {
            // Opens the subclass-supplied self-help URL in the SDK web view.
            WebViewActivity.launch(this, getSelfHelperUrl());
        }
    }

    /**
     * Every event on this screen is logged with payManagement as both of its page arguments.
     */
    private void trackData(String event, Map<String, String> params) {
        WalletDATrackUtil.trackCommonData(event, "payManagement", "payManagement", params);
    }

    /**
     * Stores the new fingerprint-pay state after an open or close flow ends.
     */
    protected abstract void updateIsOpenFingerprintPay(boolean isOpen);

    /**
     * Called after a successful set-password flow, so hasShortPwd should return true from then on.
     */
    protected abstract void updateHasShortPwd(boolean hasShortPwd);

    /**
     * Called from onResume when the screen has been marked stale.
     */
    protected abstract void refresh();

    protected abstract boolean isOpenFingerprintPay();

    protected abstract boolean isCanSetFingerprintPay();

    protected abstract boolean isFreePassProtect();

    protected abstract boolean hasProtect();

    protected abstract boolean hasShortPwd();

    protected abstract boolean showModifyPhoneEntrence();

    /**
     * @return 安全手机号码
     */
    protected abstract String getMaskProtectPhone();

    /**
     * Called with the new phone from a successful modify-phone flow; getMaskProtectPhone is read
     * straight afterwards for the label.
     */
    protected abstract void setMaskProtectPhone(String newMaskProtectPhone);

    protected abstract String getSelfHelperUrl();

    protected abstract boolean showSelfHelpEntrence();
}
