/*
 * A Button subclass that only passes its context and XML attributes on, so layouts can name it as
 * the wide main button of a page.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The wide main button of a page.
 */
public class LongCommonButton extends Button {

    public LongCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
