/*
 * Reports leaving a web payment screen to the controller of the flow its page names, and keeps the
 * status bar opaque.
 */
package com.netease.epay.sdk.pay.ui;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The screen of a payment's web page (a WebPayFullFragment): leaving it is reported to the flow
 * the page belongs to.
 */
public abstract class WebActivity extends FragmentLayoutActivity {

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        // Nothing is reported unless the current page is a WebPayFullFragment whose type names a
        // registered controller.
        Fragment page = getCurrentFragment();
        BaseController controller = page instanceof WebPayFullFragment ? ControllerRouter.getController(((WebPayFullFragment) page).getType()) : null;
        if (controller != null) {
            controller.deal(new BaseEvent(code, this));
        }
    }
}
