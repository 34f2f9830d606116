/*
 * An EditText subclass that only passes its context and XML attributes on, for a plain text input
 * in layouts.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain text input.
 */
public class SimpleEditText extends EditText {

    public SimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
