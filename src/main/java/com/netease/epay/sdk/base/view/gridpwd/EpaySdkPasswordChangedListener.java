/*
 * The callback through which GridPasswordView reports each edit of its password, together with
 * whether all six digits are in.
 */
package com.netease.epay.sdk.base.view.gridpwd;

public interface EpaySdkPasswordChangedListener {

    /** Called on each change; complete is true once all digits are in. */
    void onPwdChanged(boolean complete, String password);
}
