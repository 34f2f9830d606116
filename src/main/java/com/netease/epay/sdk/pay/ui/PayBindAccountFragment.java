/*
 * Shows which account will pay after the bind check and lets the user go on. The text comes from
 * PayData.checkBindMobileInfo, which must be set before this page is built. The confirm button
 * asks PayingActivity to load the ways to pay.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;

/**
 * The pay account is confirmed (PayBindAccountAuthFragment): it is named, and the cashier goes on
 * with it.
 */
public class PayBindAccountFragment extends SdkFragment {

    public static void showPayBindAccountFragment(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new PayBindAccountFragment(), activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        // A full mobile is formatted for display; when it is empty, the masked one is shown as it
        // came.
        String mobile = PayData.checkBindMobileInfo.mobile;
        ((TextView) view.findViewById(R.id.tv_title)).setText("支付账号");
        ((TextView) view.findViewById(R.id.tv_msg)).setText("将使用" + (TextUtils.isEmpty(mobile) ? PayData.checkBindMobileInfo.maskedMobile
                : LogicUtil.formatPhoneNumber(mobile)) + "的支付账号付款");
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Outside PayingActivity the button does nothing.
            if (getActivity() instanceof PayingActivity) {
                ((PayingActivity) getActivity()).loadPayMethods(null);
            }
        });
        return view;
    }
}
