/*
 * A password input whose soft keyboard a page can close, implemented by GridPasswordView.
 */
package com.netease.epay.sdk.base.view.gridpwd;

/**
 * A password input whose keyboard a page can close (found by the tag "GridPasswordView").
 */
public interface PasswordView {

    void hideKeyboard();
}
