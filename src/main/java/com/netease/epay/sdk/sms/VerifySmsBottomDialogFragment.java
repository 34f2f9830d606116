/*
 * Reuses the SMS verification fragment unchanged, only wrapping the view it builds in a
 * MockDialogFragmentLayout and marking the page with IFullScreenDialogFragment.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;

public class VerifySmsBottomDialogFragment extends VerifySmsFragment implements IFullScreenDialogFragment {

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MockDialogFragmentLayout(getActivity(), super.onCreateView(inflater, container, savedInstanceState));
    }
}
