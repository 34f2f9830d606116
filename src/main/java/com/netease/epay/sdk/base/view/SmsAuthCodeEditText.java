/*
 * An EditText subclass that only passes its context and XML attributes on, for the SMS code input
 * in layouts.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input of an SMS code.
 */
public class SmsAuthCodeEditText extends EditText {

    public SmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
