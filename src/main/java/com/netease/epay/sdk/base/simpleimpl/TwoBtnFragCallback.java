/*
 * Supplies the texts and click hooks that a two-button message dialog reads; every method but
 * getMsg has a default, so a subclass overrides only what differs from it.
 */
package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;

/**
 * Texts and clicks of a two-button dialog; only the message must be given. An empty right text
 * leaves one button.
 */
public abstract class TwoBtnFragCallback {

    public abstract String getMsg();

    public String getCode() {
        return null;
    }

    /** The message with its error code, as the dialog shows it. */
    public String getMsgWithCode() {
        // The code comes from getCode, which is null by default, and ErrorCodeUtil decides whether
        // it is added to the message.
        return ErrorCodeUtil.appendStdCodeIfNeed(getCode(), getMsg());
    }

    public String getTitle() {
        return null;
    }

    public String getLeft() {
        // The left button reads 取消 unless a subclass gives another label.
        return "取消";
    }

    public String getRight() {
        return null;
    }

    public void leftClick() {
    }

    public void rightClick() {
    }

    /** Whether a click also closes the dialog. */
    public boolean autoDismiss() {
        return true;
    }

    public void onDismiss() {
    }

    /** Returns true when a link in the message is handled here. */
    public boolean onTextLinkUrlClick(Context context, String url) {
        // False by default, so no link is taken here.
        return false;
    }

    /** A part of the message shown as a link; a click calls linkTitleClick. */
    public String getTextLinkTitle() {
        return null;
    }

    public void linkTitleClick() {
    }
}
