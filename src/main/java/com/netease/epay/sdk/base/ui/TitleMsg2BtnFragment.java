/*
 * Centred dialog with an optional title, a message and two buttons, all driven by a callback
 * stored in a static field by getInstance. onCreateView reads the texts from that callback. A
 * click dismisses the dialog, runs the left or right action and then clears the callback. Because
 * the field is static, each getInstance call replaces the callback for every instance.
 */
package com.netease.epay.sdk.base.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

/**
 * 标题:文字:两个按钮
 */
@SuppressLint("ValidFragment")
public class TitleMsg2BtnFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Shared by all instances and cleared after the first click, so a recreated fragment may find
     * it null.
     */
    private static ITitleTwoBtnFragCallback callback;

    public static TitleMsg2BtnFragment getInstance(ITitleTwoBtnFragCallback listener) {
        callback = listener;
        return new TitleMsg2BtnFragment();
    }

    public TitleMsg2BtnFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if((getDialog()!=null) && (getDialog().getWindow() != null)){
            // Fixes the width at 300 dp and wraps the height, overriding the base window layout.
            getDialog().getWindow().setLayout(UiUtil.dp2px(this.getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent discards the root's XML layout params; the width is applied
        // in onStart.
        View root = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
        TextView msgView = root.findViewById(R.id.tv_msg);
        TextView titleTextView = root.findViewById(R.id.tv_title);
        // Without a callback there is nothing to show, so the dialog dismisses and returns the
        // unfilled layout.
        if (callback == null) {
            dismissAllowingStateLoss();
            return root;
        }
        String msg = callback.getMsg();
        if (msg != null) {
            // When the message contains a phone number, auto-linking makes it tappable.
            if (LogicUtil.catchPhoneNum(msg) != null) {
                msgView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                msgView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            msgView.setText(msg);
            UiUtil.optimizeTextViewLinkify(msgView, getResources().getColor(R.color.epaysdk_text_link));
        }
        // Both a null and an empty title hide the title view.
        if (TextUtils.isEmpty(callback.getTitle())) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(callback.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        }

        Button redBtn = root.findViewById(R.id.btn_left);
        Button whiteBtn = root.findViewById(R.id.btn_right);

        redBtn.setOnClickListener(this);
        whiteBtn.setOnClickListener(this);
        redBtn.setText(callback.getLeft());
        whiteBtn.setText(callback.getRight());
        return root;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the action runs, and the callback is cleared afterwards,
        // so a second tap finds null and does nothing.
        dismissAllowingStateLoss();
        if (callback == null) {
            return;
        }
        // Any view other than btn_left is treated as the right button.
        if (v.getId() == R.id.btn_left) {
            callback.leftClick();
        } else {
            callback.rightClick();
        }
        callback = null;
    }

    public interface ITitleTwoBtnFragCallback {

        String getTitle();

        String getMsg();

        String getLeft();

        String getRight();

        void leftClick();

        void rightClick();
    }
}
