/*
 * Extends the SDK error view with an exit button, added after the base view's children, and
 * remembers the last reason it showed.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.epay.sdk.base.view.ErrorView;

/**
 * The error view of an H5C page: the reason, retry and exit.
 */
public class H5CErrorView extends ErrorView {
    private final Button btnExit;
    private String errorInfo;

    public H5CErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The exit button does nothing until setExitListener is called.
        btnExit = new Button(context);
        btnExit.setText("退出");
        addView(btnExit);
    }

    public void setExitListener(OnClickListener listener) {
        btnExit.setOnClickListener(listener);
    }

    public Button getExitButton() {
        return btnExit;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public void showError(String reason) {
        // getErrorInfo returns null until the first showError.
        errorInfo = reason;
        super.showError(reason);
    }
}
