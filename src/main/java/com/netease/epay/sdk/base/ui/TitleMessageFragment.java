/*
 * A tip dialog whose Builder collects the title and message into a bundle and hands a copy to each
 * new fragment; onCreateView reads them back to fill the layout, and onStart sizes the window. The
 * only button dismisses the dialog, and topImage is accepted but ignored.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * A tip dialog with a title, a message and one button that closes it; made by its Builder.
 */
public class TitleMessageFragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog window alone sets the size.
        View layout = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        // A fragment built without arguments shows an empty dialog instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        String title = args.getString("title");
        tvTitle.setText(title);
        // An empty or missing title hides its view, so the message sits at the top.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_msg)).setText(args.getString("msg"));
        // dismissAllowingStateLoss closes the dialog even after the host has saved its state.
        layout.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismissAllowingStateLoss());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 300 dp wide, with the height following the content; done in onStart because the
            // window exists only once the dialog is shown.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder implements TipDialogBuilder {
        private final Bundle args = new Bundle();

        @Override
        public Builder setMsg(String msg) {
            args.putString("msg", msg);
            return this;
        }

        @Override
        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        /** This dialog shows no image. */
        @Override
        public Builder topImage(int imgRes) {
            return this;
        }

        @Override
        public TitleMessageFragment build() {
            TitleMessageFragment fragment = new TitleMessageFragment();
            // A copy, so later setter calls on the same builder leave a fragment already built
            // unchanged.
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
