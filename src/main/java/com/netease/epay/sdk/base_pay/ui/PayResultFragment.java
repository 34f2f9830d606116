/*
 * Builds the result page from the three arguments newInstance writes, then adds its extras.
 * onCreateView shows the message. onViewCreated asks GetAutoRenewalInfoPresenter for the
 * auto-renewal info only when an id is given, and opens the fingerprint offer only when the flag
 * is set and fingerprints are enrolled. trackData sends button events under bizTypeScene, which a
 * caller can change with setBizTypeScene before tracking.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The page after a payment: its message, the auto-renewal the payment may turn on (argument
 * autoRenewalId) and, when asked (offerFingerprint) and the device has a finger set up, the offer
 * to open fingerprint pay. Its host is an SdkActivity.
 */
public class PayResultFragment extends SdkFragment {
    /**
     * Scene name used by trackData; payResult unless it is set.
     */
    private String bizTypeScene = "payResult";

    public static PayResultFragment newInstance(String msg, String autoRenewalId, boolean offerFingerprint) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putString("autoRenewalId", autoRenewalId);
        args.putBoolean("offerFingerprint", offerFingerprint);
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_result, container, false);
        ((TextView) view.findViewById(R.id.tv_result)).setText(getArguments().getString("msg"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String autoRenewalId = getArguments().getString("autoRenewalId");
        // A null id skips the request, so tv_auto_renewal keeps the visibility from its layout.
        if (autoRenewalId != null) {
            new GetAutoRenewalInfoPresenter(this, autoRenewalId).showAutoRenewalInfo();
        }
        if (getArguments().getBoolean("offerFingerprint") && new FingerPrintHelper(getContext()).hasEnrolledFingerprints()) {
            // The cast requires the host to be an SdkActivity; any other host throws
            // ClassCastException.
            FingerprintEnhanceAllureFragment.show((SdkActivity) getActivity());
        }
    }

    public void showOpenAutoRenewalInfo(OpenAutoRenewalBaseInfo info) {
        // getView() must be non-null, so this must run while the view exists, and
        // info.autoRenewalInfo must be set.
        TextView tv = getView().findViewById(R.id.tv_auto_renewal);
        tv.setText("开通自动续费：" + info.autoRenewalInfo.productName + "，每期 " + info.autoRenewalInfo.amount + " 元");
        tv.setVisibility(View.VISIBLE);
    }

    public void setBizTypeScene(String bizTypeScene) {
        this.bizTypeScene = bizTypeScene;
    }

    public void trackData(String event, String btnName, String action, Map<String, String> extra) {
        // Copies extra so the caller's map is not changed; btnName and action then replace any
        // entries with the same keys.
        Map<String, String> map = extra != null ? new HashMap<>(extra) : new HashMap<>();
        map.put("btnName", btnName);
        map.put("action", action);
        // A null event is sent as buttonClicked.
        DATrackUtil.trackEvent(event != null ? event : "buttonClicked", "pay", bizTypeScene, map);
    }
}
