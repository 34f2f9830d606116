/*
 * A vertical, centred layout built in code: a reason text above a retry button whose click
 * listener the page supplies.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of a page that failed to load: the reason and a retry button.
 */
public class ErrorView extends LinearLayout {
    private final TextView tvError;
    private final Button btnRetry;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvError = new TextView(context);
        addView(tvError);
        btnRetry = new Button(context);
        btnRetry.setText("重试");
        addView(btnRetry);
    }

    public Button getRetryButton() {
        return btnRetry;
    }

    public void setOnRetryBtnClickListener(OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }

    public void showError(String reason) {
        // The reason follows a fixed prefix, and the view is made visible here; this class never
        // hides it again.
        tvError.setText("页面加载失败：" + reason);
        setVisibility(VISIBLE);
    }
}
