/*
 * Shows one message and a single confirm button in a dialog, and reports the click to an optional
 * callback. The factory methods put the code, message and button text into the arguments and keep
 * the callback in a field. onCreateView reads the arguments back, lets ErrorCodeUtil append a
 * standard code to the message, and falls back to a default button label. It also hides the title
 * and makes phone numbers in the message clickable. A click dismisses the dialog and then invokes
 * the callback once.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class OnlyMessageFragment extends SdkFragment implements View.OnClickListener {

    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "MSG";
    public static final String BTN_TEXT = "BTN_TEXT";
    /**
     * This dialog's own callback, so a dialog created later does not replace it; a dialog the
     * system recreates has none.
     */
    private IOnlyMessageCallback callback;
    private String btnText;
    private String code;
    private String msg;

    public OnlyMessageFragment() {
    }

    public static OnlyMessageFragment getInstance(String msg) {
        // Uses an empty code, the default button text and no callback.
        return getInstance("", msg, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback inputCallback) {
        return newInstance(code, msg, null, inputCallback);
    }

    public static OnlyMessageFragment newInstance(String code, String msg, String btnText, IOnlyMessageCallback inputCallback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        fragment.callback = inputCallback;
        Bundle args = new Bundle();
        args.putString(KEY_CODE, code);
        args.putString(KEY_MSG, msg);
        args.putString(BTN_TEXT, btnText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before notifying, then clears the callback so that a repeated click cannot
        // fire it twice.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.callback(code, msg);
            callback = null;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        Button btnConfirm = layout.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        Bundle args = getArguments();
        // Code and message are kept in fields because onClick passes them to the callback, and the
        // message it passes already carries the appended standard code.
        code = args.getString(KEY_CODE);
        msg = args.getString(KEY_MSG);
        msg = ErrorCodeUtil.appendStdCodeIfNeed(code, msg);
        btnText = args.getString(BTN_TEXT);

        // Null or empty button text falls back to the epaysdk_known string.
        btnText = TextUtils.isEmpty(btnText) ? getString(R.string.epaysdk_known) : btnText;
        btnConfirm.setText(btnText);

        TextView tvTitle = layout.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            // The title is always hidden, since this dialog shows only a message.
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMessage = layout.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(msg)) {
            tvMessage.setText(msg);
            tvMessage.setVisibility(View.VISIBLE);

            // When LogicUtil finds a phone number, the phone auto-link mask and LinkMovementMethod
            // are set together so that tapping the number works.
            String phone = LogicUtil.catchPhoneNum(msg);
            if (phone != null) {
				tvMessage.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // Runs whether the message is shown or hidden.
        UiUtil.optimizeTextViewLinkify(tvMessage, getResources().getColor(R.color.epaysdk_text_link));

        return layout;
    }

    public void onStart() {
        super.onStart();

        // getDialog can be null when the fragment is not shown as a dialog, so the window is
        // resized only when one exists: 300 dp wide, height wrapping the content.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Receives the code and the message as displayed, including any appended standard code.
     */
    public interface IOnlyMessageCallback {

        void callback(String code, String msg);
    }
}
