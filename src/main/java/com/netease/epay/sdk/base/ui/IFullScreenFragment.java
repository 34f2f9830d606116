package com.netease.epay.sdk.base.ui;

/**
 * A dialog page that fills the screen (SdkFragment gives it the full-screen style).
 */
public interface IFullScreenFragment {
}
