/*
 * Each setter returns the builder so calls chain, and build turns the gathered values into the
 * DialogFragment to show.
 */
package com.netease.epay.sdk.base.simpleimpl;

import androidx.fragment.app.DialogFragment;

/**
 * Builds a tip dialog from a title, a message and an optional top image.
 */
public interface TipDialogBuilder {

    TipDialogBuilder setMsg(String msg);

    TipDialogBuilder setTitle(String title);

    TipDialogBuilder topImage(int imgRes);

    DialogFragment build();
}
