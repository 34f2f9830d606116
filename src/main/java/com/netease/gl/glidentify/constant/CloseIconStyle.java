/*
 * Maps each close-icon style to the drawable shown on the guide dialog's close button.
 */
package com.netease.gl.glidentify.constant;

import android.text.TextUtils;

import com.netease.gl.glidentify.R;

public enum CloseIconStyle {
    WHITE("WHITE"),
    BLACK("BLACK");

    private final String value;

    private CloseIconStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Only WHITE gets the white icon; BLACK and any other value fall to the black one.
     */
    public int getDrawableResource() {
        if (TextUtils.equals(getValue(), WHITE.getValue())) {
            return R.drawable.ic_gl_identify_guide_dialog_close_white;
        } else {
            return R.drawable.ic_gl_identify_guide_dialog_close_black;
        }
    }
}
