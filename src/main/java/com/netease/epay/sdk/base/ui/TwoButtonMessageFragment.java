/*
 * Shows a message dialog with a left and an optional right button. The message, the button labels,
 * the optional title and the click handling all come from one static callback. The getInstance
 * factories set that callback and pass only the link-underline flag in the arguments bundle, so
 * onCreateView reads from both. Clicks go to leftClick or rightClick, and dismissal calls the
 * callback's onDismiss. Because the callback is static, creating another dialog replaces the
 * callback that any dialog still on screen uses.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.DialogInterface;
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

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Shared by every instance and by subclasses, and it is not saved in the arguments. A dialog
     * the framework recreates sees whatever this holds at that moment. If it is null, no texts are
     * set and clicks do nothing.
     */
    public static TwoBtnFragCallback callback;
    /**
     * Argument key for the boolean that setMessage passes to the link styling as the underline
     * option.
     */
    public final static String KEY_SHOWLINKUNDERLINE = "showLinkUnderLine";
    private boolean showLinkUnderLine;

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false, callback);
    }

    /**
     * Subclasses override this to swap the layout. Any replacement must contain tv_msg, btn_left
     * and btn_right; tv_title may be absent.
     */
    protected View getInflaterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
    }

    @Override
    public void onClick(View view) {
        // A local copy is taken because a click handler may call getInstance and replace the
        // static field. The later identity check depends on this copy.
        TwoBtnFragCallback clicked = callback;
        if (clicked == null) {
            return;
        }
        if (view.getId() == R.id.btn_left) {
            clicked.leftClick();
        } else {
            clicked.rightClick();
        }
        // The callback is cleared only when it asks for auto-dismiss. Otherwise the dialog stays
        // up and keeps the callback. One that the click gave to a new dialog stays for that dialog.
        if (clicked.autoDismiss()) {
            this.dismissAllowingStateLoss();
            if (callback == clicked) {
                callback = null;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.showLinkUnderLine = bundle.getBoolean(TwoButtonMessageFragment.KEY_SHOWLINKUNDERLINE, false);
        }
        View inflaterLayout = getInflaterLayout(inflater);
        TextView tv_msg = inflaterLayout.findViewById(R.id.tv_msg);
        View tv_title = inflaterLayout.findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setVisibility(View.GONE);
        }
        Button btn_left = inflaterLayout.findViewById(R.id.btn_left);
        Button btn_right = inflaterLayout.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        if (callback != null) {
            setMessage(tv_msg);
            btn_left.setText(callback.getLeft());
            // An empty or null right label hides the right button, which turns this into a
            // one-button dialog.
            if (TextUtils.isEmpty(callback.getRight())) {
                btn_right.setVisibility(View.GONE);
            } else {
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText(callback.getRight());
            }
            String title = callback.getTitle();
            // The title stays hidden unless the callback supplies a non-empty one and the layout
            // has a title view.
            if (!TextUtils.isEmpty(title) && tv_title != null) {
                tv_title.setVisibility(View.VISIBLE);
                ((TextView) tv_title).setText(title);
            }
        }
        return inflaterLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reads the static field at dismiss time, so it can be null or belong to a newer dialog.
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the window at 300 dp wide with a height that wraps its content. This is done
            // in onStart because the dialog window exists by then.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Called only from the null-checked branch of onCreateView, so the callback is non-null on
     * entry.
     */
    protected void setMessage(TextView tv_msg) {
        String msg = callback.getMsgWithCode();
        if (msg != null) {
            // Phone auto-linking is turned on only when a phone number is found in the message.
            // Other messages keep their default link behaviour.
            if (LogicUtil.catchPhoneNum(msg) != null) {
                tv_msg.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
            }
            tv_msg.setText(msg);
            // Link clicks read the static callback at click time, not when the view was built.
            UiUtil.optimizeTextViewLinkify(tv_msg, getResources().getColor(R.color.epaysdk_text_link), this.showLinkUnderLine, new UiUtil.OnTextLinkUrlClickListener() {
                @Override
                public boolean onClick(Context context, String url) {
                    return callback.onTextLinkUrlClick(context, url);
                }
            });
        }
    }

    /**
     * Empty abstract subtype that adds no members to TwoBtnFragCallback.
     */
    public abstract static class ITwoBtnFragCallback extends TwoBtnFragCallback {
    }

    public static TwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback callback) {
        // The callback must be stored before the fragment is shown, because onCreateView reads it.
        TwoButtonMessageFragment.callback = callback;
        TwoButtonMessageFragment fragment = new TwoButtonMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(TwoButtonMessageFragment.KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        fragment.setArguments(bundle);
        return fragment;
    }
}
