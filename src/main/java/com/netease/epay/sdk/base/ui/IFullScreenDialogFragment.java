package com.netease.epay.sdk.base.ui;

/**
 * A dialog page whose window fills the screen.
 */
public interface IFullScreenDialogFragment {
}
