/*
 * A text view for a code that never arrived. A click shows NoSmsFragment with a message that names
 * the phone the code was sent to, then calls the outer listener. The setters change what the
 * message says and when it shows, and they take effect on the next click.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * "No code received?": a click shows what to check (type 1: the phone; type 2: also the phone the
 * bank card was opened with), then calls the outer listener.
 */
public class SmsErrorTextView extends TextView {
    /**
     * Defaults to 1. setNoSmsType with 0 or less turns the dialog off, while the outer listener
     * still runs.
     */
    private int noSmsType = 1;
    private String phoneNum;
    private OnClickListener outerListener;

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("收不到验证码？");
        setOnClickListener(v -> {
            // The dialog needs a FragmentActivity for its fragment manager, so in any other host
            // it is skipped.
            if (noSmsType > 0 && LogicUtil.getActivityFromView(this) instanceof FragmentActivity) {
                // With no phone number set, the message names the user's phone in general instead
                // of a formatted number.
                String phone = TextUtils.isEmpty(phoneNum) ? "你的手机" : LogicUtil.formatPhoneNumber(phoneNum);
                String msg = "验证码已发送至" + phone + "，请确认手机能收到短信、短信未被拦截"
                        + (noSmsType == 2 ? "，并确认这是银行卡的预留手机号" : "");
                NoSmsFragment.getInstance(msg).show(((FragmentActivity) LogicUtil.getActivityFromView(this)).getSupportFragmentManager(), "noSmsFragment");
            }
            // Runs after the dialog step whether or not the dialog was shown.
            if (outerListener != null) {
                outerListener.onClick(v);
            }
        });
    }

    /** A code the bank sends goes to the card's phone at the bank (type 2). */
    public void setIsBankSend(boolean isBankSend) {
        noSmsType = isBankSend ? 2 : 1;
    }

    public void setNoSmsType(int noSmsType) {
        this.noSmsType = noSmsType;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setOuterOnClickListener(OnClickListener listener) {
        this.outerListener = listener;
    }
}
