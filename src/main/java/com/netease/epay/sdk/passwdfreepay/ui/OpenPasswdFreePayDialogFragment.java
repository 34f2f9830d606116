/*
 * Shows the open page as a bottom dialog by wrapping the parent fragment's view in a
 * MockDialogFragmentLayout. All of its behaviour comes from OpenPasswdFreePayFragment, and
 * getInstance returns a new instance on every call.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;

/**
 * The page that turns on password-free pay as a bottom dialog.
 */
public class OpenPasswdFreePayDialogFragment extends OpenPasswdFreePayFragment implements IPayDialogFragment {

    public static OpenPasswdFreePayDialogFragment getInstance() {
        return new OpenPasswdFreePayDialogFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MockDialogFragmentLayout(getActivity(), super.onCreateView(inflater, container, savedInstanceState));
    }
}
