/*
 * Shows a prompt asking the user to turn on fingerprint payment, and lets them accept or put it
 * off. Each button click sends a tracking event through the most recently added PayResultFragment
 * in the same fragment manager, under the "fingerGuide" scene, and then dismisses the prompt. If
 * no such fragment is found, the click still acts, but no event is sent. show() adds the prompt
 * through LogicUtil.showFragmentKeepAll.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.finger.FingerprintAuthenticationFragment;

import java.util.List;
import java.util.ListIterator;

public class FingerprintEnhanceAllureFragment extends SdkFragment implements View.OnClickListener {

    private PayResultFragment findCallingFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }

        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return null;
        }

        PayResultFragment targetFragment = null;
        // Walks from the end of the list so the last-added result page wins: for [A,
        // PayResultFragment X, B, PayResultFragment Y] it returns Y.
        for (ListIterator<Fragment> iterator = fragments.listIterator(fragments.size()); iterator.hasPrevious(); ) {
            Fragment fragment = iterator.previous();
            if (fragment instanceof PayResultFragment) {
                targetFragment = (PayResultFragment) fragment;
                break;
            }
        }
        return targetFragment;
    }

    public static void show(SdkActivity activity) {
        LogicUtil.showFragmentKeepAll(new FingerprintEnhanceAllureFragment(), "FingerprintEnhanceAllureFragment", activity);
    }

    private void trackData(String btnName, String action) {
        PayResultFragment payResultFragment = findCallingFragment();
        // Without a result page there is nowhere to report, so the event is dropped quietly.
        if (payResultFragment == null) {
            return;
        }
        // Sets the scene before sending, so this event is filed under the fingerprint guide rather
        // than under the page's own scene.
        payResultFragment.setBizTypeScene("fingerGuide");
        payResultFragment.trackData(null, btnName, action, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_open_later) {
            trackData("nextTime", "click");
            dismiss();
        } else if (view.getId() == R.id.btn_open_now) {
            // Starts fingerprint authentication before tracking and dismissing, using the host
            // activity, which is cast to SdkActivity.
            FingerprintAuthenticationFragment.getInstance((SdkActivity) getActivity());
            trackData("openNow", "click");
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_fp_enhance_allure, null);
        initDialogConfig();
        view.findViewById(R.id.tv_open_later).setOnClickListener(this);
        view.findViewById(R.id.btn_open_now).setOnClickListener(this);
        return view;
    }
}
