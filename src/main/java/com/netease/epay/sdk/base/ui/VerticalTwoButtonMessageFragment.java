/*
 * Shows the same two-button message dialog with a different layout and inherits all behaviour from
 * TwoButtonMessageFragment. Its factories repeat the parent's because the parent's static
 * getInstance would build the parent type. The callback still goes into the shared static field.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

public class VerticalTwoButtonMessageFragment extends TwoButtonMessageFragment {
    public static VerticalTwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false, callback);
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        // The vertical layout must carry the same view ids the parent looks up.
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn_vertical, null);
    }

    public static VerticalTwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback callback) {
        // Writes the parent's static field, so this replaces the callback of any
        // TwoButtonMessageFragment still showing.
        TwoButtonMessageFragment.callback = callback;
        VerticalTwoButtonMessageFragment fragment = new VerticalTwoButtonMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(TwoButtonMessageFragment.KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        fragment.setArguments(bundle);
        return fragment;
    }
}
