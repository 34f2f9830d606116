/*
 * Dialog data for the back interceptor; its buttons use its hubble as their tracking base.
 */
package com.netease.epay.sdk.h5c.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A dialog a page configures: title, content, its buttons, the tracking of the back button that
 * shows it, and the tracking fields its buttons share.
 */
public class DialogDataModel {
    public String title;
    public String content;
    public List<ButtonModel> buttons;
    public ButtonModel backButton;
    public HubbleDataModel hubble;

    /** A dialog without content is not shown. */
    public boolean invalid() {
        return TextUtils.isEmpty(content);
    }

    public boolean hasBackButtonHubble() {
        // True only when the back button exists and carries its own hubble block.
        return backButton != null && backButton.hasHubbleData();
    }
}
