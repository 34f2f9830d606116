/*
 * A button that, when clicked, disables itself and counts down 60 seconds in its own text, then
 * asks the listener to send a code. When the count ends, or when resetColdTime is called, the
 * button is enabled again with its resend text. The timer is kept in one field and replaced on
 * each sendSms, so only one countdown ever writes the text. onDetachedFromWindow cancels it
 * together with the view.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "send code" button: a click asks the listener to send, then the button cools down for 60
 * seconds, counting.
 */
public class SendSmsButton extends Button {
    private static final int COLD_SECONDS = 60;
    /** True once a code has been asked for. */
    public boolean isClick;
    private ISendSmsListener listener;
    private CountDownTimer timer;

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
        setOnClickListener(v -> sendSms(true));
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
    }

    /** Starts the cool-down; notify also asks the listener to send a code. */
    public void sendSms(boolean notify) {
        // Cancels any timer still running before a new one starts, so two countdowns never write
        // the text at once.
        resetColdTime();
        isClick = true;
        setEnabled(false);
        // The timer runs for 60000 ms and ticks every 1000 ms.
        timer = new CountDownTimer(COLD_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the time left up to whole seconds. For example, 59950 ms gives (59950 +
                // 999) / 1000 = 60, and 500 ms gives 1, so the text never reads 0.
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                resetColdTime();
            }
        }.start();
        // The listener is asked only after the cooldown has started. sendSms(false) starts the
        // count without asking anyone to send.
        if (notify && listener != null) {
            listener.sendSms();
        }
    }

    /** Ends the cool-down, so a code can be asked for again. */
    public void resetColdTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText("重新获取");
    }

    /** Ends the cool-down unless the code sent is still in force. */
    public void resetColdTime(boolean authCodeEffective) {
        // When the code is still valid, the countdown keeps running and the button stays disabled.
        if (!authCodeEffective) {
            resetColdTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface ISendSmsListener {
        void sendSms();
    }
}
