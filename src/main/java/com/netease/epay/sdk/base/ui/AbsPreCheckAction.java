/*
 * Base of a check run before a flow goes on: it holds the screen and controller the check acts on,
 * execute runs it, and destroy drops both references.
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.controller.BaseController;

/**
 * A check that CommonEntranceActivity runs before a flow goes on; subclasses need a public
 * (SdkActivity, BaseController) constructor.
 */
public abstract class AbsPreCheckAction {
    protected SdkActivity activity;
    protected BaseController controller;

    public AbsPreCheckAction(SdkActivity activity, BaseController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public abstract void execute();

    public void destroy() {
        // After this both fields are null, so a subclass must not run execute again.
        activity = null;
        controller = null;
    }
}
