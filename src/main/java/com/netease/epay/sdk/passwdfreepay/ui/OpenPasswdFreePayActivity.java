/*
 * Hosts the full-page flow for turning on password-free payment. It delegates launch data,
 * activity results and the limit and sequence listener calls from its fragments to a shared
 * OpenPasswdFreePayActivityProxy. In plugin mode, exit goes through the base class's confirm
 * dialog, which uses the proxy's retention message and two labelled buttons. Otherwise the cancel
 * path runs at once: it closes the page and reports a user-exit event to the registered
 * controller, or sends a failure callback when no controller is registered.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

public class OpenPasswdFreePayActivity extends FragmentLayoutActivity implements IPaySequenceListener, IPayLimitListener {

    private OpenPasswdFreePayActivityProxy proxy;

    /**
     * When ctx is null, the activity the framework manager reports as current starts the page. The
     * info is stored under the extra key that the proxy reads during creation.
     */
    public static void startActivity(Context ctx, OpenBaseInfo info) {
        if (ctx == null) {
            ctx = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(ctx, OpenPasswdFreePayActivity.class);
        intent.putExtra("extra_key_base_pay_info", info);
        ctx.startActivity(intent);
    }


    @Override
    public Fragment getFirstFragment() {
        return OpenPasswdFreePayFragment.getInstance();
    }

    @Override
    protected String getExitDialogMsg() {
        // Falls back to the base-class message whenever the proxy returns null, for example before
        // launch info is loaded or when popUpRetentionMsg is empty.
        String message = proxy.getExitDialogMsg();
        return !TextUtils.isEmpty(message) ? message : super.getExitDialogMsg();
    }

    @Override
    protected String interceptExitDialogLeft() {
        return getString(R.string.epaysdk_open_passwd_free_pay_cancel);
    }

    @Override
    protected String interceptExitDialogRight() {
        return getString(R.string.epaysdk_open_passwd_free_pay_continue);
    }

    /**
     * Choosing to continue only closes the dialog and leaves the flow where it was.
     */
    @Override
    protected void exitDialogRightClick(){
        // do nothing
    }

    @Override
    protected void exitDialogLeftClick() {
        // The page finishes before the result is reported. If no controller is registered under
        // "openPasswdFreePay", an error code is uploaded and a failure callback is sent instead,
        // so the caller still receives an outcome.
        finish();
        // 回调C端
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
        } else {
            ExceptionUtil.uploadSentry("EP2102");
            ExitUtil.failCallback("FC2201", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
        }
    }

    @Override
    public void interceptExit() {
        // Only plugin mode shows the exit dialog. In any other mode, exit behaves exactly like the
        // cancel button.
        if (ControllerRouter.supportPluginMode()) {
            super.interceptExit();
        } else {
            exitDialogLeftClick();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The proxy exists before super runs, but it reads the launch info only after super
        // returns. Until then its getters return null.
        proxy = new OpenPasswdFreePayActivityProxy(this);
        super.onCreateSdkActivity(savedInstanceState);
        proxy.onCreateSdkActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public PayLimitInfo getPayLimitInfo() {
        // Returns null if called before onCreateSdkActivity has created the proxy.
        return proxy != null ? proxy.getPayLimitInfo() : null;
    }

    @Override
    public List<DefaultPaySequence> getPaySequence() {
        return proxy != null ? proxy.getPaySequence() : null;
    }

    @Override
    public void showPaySequence(List<DefaultPaySequence> defaultPaySequence) {
        // Passes null and the caller-supplied list. The proxy's stored sequence is not read here.
        PaySequenceUpdateActivity.startWithBackIcon(this, null, defaultPaySequence);
    }

    @Override
    public void showPayLimit() {
        if (proxy != null) {
            proxy.showPayLimit();
        }
    }
}
