/*
 * Builds the page that turns on password-free pay and sends the choice to the server. The host
 * activity must implement IPayLimitListener and IPaySequenceListener: it keeps the chosen limit
 * and any reordered sequence, and it opens the pages that change them. The server's defaults come
 * from the OpenBaseInfo in the activity's intent. The limit row is redrawn through updatePayLimit
 * and the sequence row on every onResume. The open button posts both with updateType OPEN and
 * hands 000000 to the openPasswdFreePay controller on success.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page that turns on password-free pay: the limit and the order of the ways to pay (each
 * changed on its own page by the host), then update_passwd_free_pay.htm (updateType OPEN).
 */
public class OpenPasswdFreePayFragment extends SdkFragment implements IOpenPasswdFreePayView, IFullScreenFragment {
    private TextView tvPayLimit;
    private TextView tvPaySequence;
    private OpenBaseInfo info;

    public static OpenPasswdFreePayFragment getInstance() {
        return new OpenPasswdFreePayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_open_passwd_free_pay, null);
        // info must be present in the intent, since paySequence and open read it without a null
        // check.
        info = (OpenBaseInfo) getActivity().getIntent().getSerializableExtra("extra_key_base_pay_info");
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setTitle("开通免密支付");
        // Closing goes through the host's SdkActivity back, so the host must be an SdkActivity.
        titleBar.setCloseListener(v -> ((SdkActivity) getActivity()).back(v));
        titleBar.setBackShow(false);
        tvPayLimit = view.findViewById(R.id.tv_pay_limit);
        tvPayLimit.setOnClickListener(v -> ((IPayLimitListener) getActivity()).showPayLimit());
        tvPaySequence = view.findViewById(R.id.tv_pay_sequence);
        // The reorder page gets the current order, the changed one if any, so a second edit starts
        // where the first ended.
        tvPaySequence.setOnClickListener(v -> ((IPaySequenceListener) getActivity()).showPaySequence(paySequence()));
        view.findViewById(R.id.btn_open).setOnClickListener(v -> open());
        // Draws the limit the host holds when the view is built; later picks arrive through
        // updatePayLimit.
        updatePayLimit(((IPayLimitListener) getActivity()).getPayLimitInfo());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume because the reorder page is another activity, and the host's
        // order may have changed while it was in front. For example, names A and B give "扣款顺序  A >
        // B".
        List<String> names = new ArrayList<>();
        for (DefaultPaySequence sequence : paySequence()) {
            names.add(sequence.name);
        }
        tvPaySequence.setText("扣款顺序  " + TextUtils.join(" > ", names));
    }

    /** The order changed on its page, else the server's. */
    private List<DefaultPaySequence> paySequence() {
        List<DefaultPaySequence> changed = ((IPaySequenceListener) getActivity()).getPaySequence();
        return changed != null ? changed : info.defaultPaySequence;
    }

    @Override
    public void updatePayLimit(PayLimitInfo payLimitInfo) {
        // A null limit leaves only the label, with nothing after it.
        tvPayLimit.setText("免密额度  " + (payLimitInfo != null ? payLimitInfo.title : ""));
    }

    private void open() {
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "passwdFreePayId", info.passwdFreePayId);
        LogicUtil.jsonPut(jo, "updateType", "OPEN");
        PayLimitInfo limit = ((IPayLimitListener) getActivity()).getPayLimitInfo();
        // With no limit picked, the quota code is sent as null.
        LogicUtil.jsonPut(jo, "quotaCode", limit != null ? limit.id : null);
        JSONArray sequence = new JSONArray();
        // The array keeps the order shown, and each entry is that way's payMethod.
        for (DefaultPaySequence method : paySequence()) {
            sequence.put(method.payMethod);
        }
        LogicUtil.jsonPut(jo, "paySequence", sequence);
        HttpClient.startRequest("update_passwd_free_pay.htm", jo, true, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
                // With no live controller, a success does nothing on this page.
                if (controller != null) {
                    controller.deal(new BaseEvent("000000", null, activity));
                }
            }
        });
    }
}
