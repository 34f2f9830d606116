/*
 * Hosts the same flow as a dialog-style activity, sharing the proxy and the listener handling of
 * the full-page host. It differs in three ways: it locks screen orientation, it adds its own
 * dialog fragment after creation, and its back button closes the page and reports a user exit at
 * once, with no retention dialog.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

public class OpenPasswdFreePayDialogActivity extends FragmentDialogActivity implements IPaySequenceListener, IPayLimitListener {

    private OpenPasswdFreePayActivityProxy proxy;

    public static void startActivity(Context ctx, OpenBaseInfo info) {
        if (ctx == null) {
            ctx = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(ctx, OpenPasswdFreePayDialogActivity.class);
        intent.putExtra("extra_key_base_pay_info", info);
        ctx.startActivity(intent);
    }


    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The proxy is created before super and loads the launch info after it, as in the
        // full-page host.
        proxy = new OpenPasswdFreePayActivityProxy(this);
        super.onCreateSdkActivity(savedInstanceState);
        if (proxy != null) {
            proxy.onCreateSdkActivity();
        }
        // The fragment is added only after the proxy has loaded the launch info.
        LogicUtil.showFragmentInActivity(OpenPasswdFreePayDialogFragment.getInstance(), this);
    }

    @Override
    public void back(View v) {
        // Mirrors the full-page cancel path. The uploaded error code differs from the one the
        // full-page host sends, so each report identifies which host had no controller.
        finish();
        // 回调c端
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
        } else {
            ExceptionUtil.uploadSentry("EP2112");
            ExitUtil.failCallback("FC2201", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that edited limits and sequences reach the shared proxy.
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public PayLimitInfo getPayLimitInfo() {
        return proxy != null ? proxy.getPayLimitInfo() : null;
    }

    @Override
    public List<DefaultPaySequence> getPaySequence() {
        return proxy != null ? proxy.getPaySequence() : null;
    }

    @Override
    public void showPaySequence(List<DefaultPaySequence> defaultPaySequence) {
        PaySequenceUpdateActivity.startWithBackIcon(this, null, defaultPaySequence);
    }

    @Override
    public void showPayLimit() {
        if (proxy != null) {
            proxy.showPayLimit();
        }
    }
}
