/*
 * Full-screen variant of the code screen: it swaps in its own layout and title bar, uses the
 * presenter's title when there is one, and wires the back button to the shared close handler. It
 * turns dismissAllowingStateLoss into a no-op and sends a code on open only in the wallet-balance
 * pay case.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.view.TitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

/**
 * 全屏短信验证界面
 */
public class VerifySmsFullPageFragment extends VerifySmsFragment implements IFullScreenFragment {

    @Override
    protected int layoutRes() {
        return R.layout.epaysdk_frag_verify_sms_full_page;
    }

    @Override
    protected int titleBarId() {
        return R.id.atb;
    }

    protected TitleBar onInitTitleView(View contentView) {
        TitleBar tb = super.onInitTitleView(contentView);
        if (tb != null) {
            // An empty title keeps the label-based title the base class already set.
            if (!TextUtils.isEmpty(presenter.title())) {
                tb.setTitle(presenter.title());
            }
            tb.setBackListener(closeClick);
        }
        return tb;
    }

    /**
     * Empty body, so the close handler and the presenter's success path leave this page shown.
     */
    @Override
    public void dismissAllowingStateLoss() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    protected boolean autoSendSms() {
        // A code is sent on open only when the verifySms controller is registered and its
        // wallet-balance flag is set.
        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
        return controller != null && controller.isCbgWalletBalancePay;
    }
}
