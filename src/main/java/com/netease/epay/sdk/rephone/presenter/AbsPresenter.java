/*
 * Holds the page and finds the flow's ModifyPhoneController by its route name. Subclasses that run
 * late callbacks check activity first, because release sets it to null.
 */
package com.netease.epay.sdk.rephone.presenter;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ModifyPhoneController;
import com.netease.epay.sdk.rephone.ui.AbsChangePhoneActivity;

/**
 * The work of one phone-change page; the page makes it with itself (a public constructor taking
 * the page's class) and releases it when it is destroyed.
 */
public abstract class AbsPresenter<T extends AbsChangePhoneActivity> {
    protected T activity;

    public AbsPresenter(T activity) {
        this.activity = activity;
    }

    /**
     * Returns null when no "modifyPhone" flow is registered, so callers check it.
     */
    protected static ModifyPhoneController controller() {
        return (ModifyPhoneController) ControllerRouter.getController("modifyPhone");
    }

    /**
     * After release, network callbacks that arrive late find activity null instead of reaching a
     * destroyed page.
     */
    public void release() {
        activity = null;
    }
}
