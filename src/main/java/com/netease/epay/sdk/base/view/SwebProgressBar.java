/*
 * A horizontal ProgressBar for web page loading, with progress from 0 to 100.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin loading bar of a web page.
 */
public class SwebProgressBar extends ProgressBar {

    public SwebProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, so the bar is drawn as a
        // line rather than a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
