/*
 * Lets the user pick one pay limit from a list, as a full-screen dialog fragment. newInstance
 * packs the options, default id, title icon flags and autoDismiss into arguments. onCreateView
 * checks those arguments through initData and then builds the title bar and ListView. Results go
 * to the host context when it implements OnPayLimitAction. A tapped item is sent as its
 * PayLimitInfo, while back or close sends null and always dismisses. autoDismiss decides whether a
 * pick also dismisses the fragment. Missing arguments trigger onError("参数非法").
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.ArrayList;
import java.util.List;

public class PayLimitFragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Filled once from arguments in initData and then passed to the adapter.
     */
    private final List<PayLimitInfo> payLimitInfoList = new ArrayList<>();
    /**
     * The id the adapter treats as the default. It may be null.
     */
    private String defaultPayLimitId;

    private boolean autoDismiss = false;

    /**
     * Set in onAttach only when the host implements the interface. Otherwise every result is
     * dropped.
     */
    private OnPayLimitAction onPayLimitAction;
    private PayLimitAdapter payLimitAdapter;

    public PayLimitFragment() {
    }

    /**
     * Sends null to mean no selection, and dismisses whether or not autoDismiss is set.
     */
    private void exitBackOrClose() {
        if (onPayLimitAction != null) {
            onPayLimitAction.onPayLimitChanged(null);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns false when the bundle or the list is missing. An empty list still returns true and
     * shows no rows.
     */
    private boolean initData(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        // This literal equals PayLimitUpdateActivity.EXTRA_KEY_PAY_LIMIT_INFO_LIST, the key
        // newInstance writes.
        List<PayLimitInfo> limits = (List<PayLimitInfo>) arguments.getSerializable("key_pay_limit_info_list");
        if (limits == null) {
            return false;
        }
        autoDismiss = arguments.getBoolean(PayLimitUpdateActivity.EXTRA_KEY_AUTO_DISMISS, false);
        payLimitInfoList.addAll(limits);
        defaultPayLimitId = arguments.getString(PayLimitUpdateActivity.EXTRA_KEY_PAY_LIMIT_DEFAULT);
        return true;
    }


    public static PayLimitFragment newInstance(List<PayLimitInfo> payLimitInfoList,
                                               String defaultPayLimit,
                                               boolean showClose, boolean showBack,
                                               boolean autoDismiss) {
        PayLimitFragment fragment = new PayLimitFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList, which is Serializable, so it can go into the bundle.
        bundle.putSerializable("key_pay_limit_info_list", new ArrayList<>(payLimitInfoList));
        bundle.putString(PayLimitUpdateActivity.EXTRA_KEY_PAY_LIMIT_DEFAULT, defaultPayLimit);
        bundle.putBoolean(PayLimitUpdateActivity.EXTRA_KEY_SHOW_CLOSE, showClose);
        bundle.putBoolean(PayLimitUpdateActivity.EXTRA_KEY_SHOW_BACK, showBack);
        bundle.putBoolean(PayLimitUpdateActivity.EXTRA_KEY_AUTO_DISMISS, autoDismiss);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When autoDismiss is false the fragment stays open after reporting, and the host decides what
     * happens next.
     */
    private void sendResult(PayLimitInfo payLimitInfo) {
        if (onPayLimitAction != null) {
            onPayLimitAction.onPayLimitChanged(payLimitInfo);
        }
        if (autoDismiss) {
            dismissAllowingStateLoss();
        }
    }

    private void setupView(View contentView) {
        FragmentTitleBar titleBar = contentView.findViewById(R.id.ftb);
        titleBar.setBackListener(v -> {
            exitBackOrClose();
        });
        titleBar.setCloseListener(v -> {
            exitBackOrClose();
        });

        // getArguments is non-null here because setupView runs only after initData has succeeded.
        boolean showClose = getArguments().getBoolean(PayLimitUpdateActivity.EXTRA_KEY_SHOW_CLOSE, false);
        boolean showBack = getArguments().getBoolean(PayLimitUpdateActivity.EXTRA_KEY_SHOW_BACK, false);
        titleBar.setBackShow(showBack);
        titleBar.setCloseShow(showClose);
        ListView lvPayLimit = contentView.findViewById(R.id.lv_pay_limit);

        payLimitAdapter = new PayLimitAdapter(getContext(), payLimitInfoList, defaultPayLimitId);
        lvPayLimit.setAdapter(payLimitAdapter);
        // The row position i indexes the adapter, which was built from payLimitInfoList.
        lvPayLimit.setOnItemClickListener((adapterView, view, i, l) -> sendResult(payLimitAdapter.getItem(i)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPayLimitAction) {
            onPayLimitAction = (OnPayLimitAction) context;
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_passwdfreepay_frag_pay_limit, container, false);
        //数据非空
        Bundle arguments = getArguments();
        // On failure the host is told and a bare layout is returned without the list being set up.
        if (null != arguments && initData(arguments)) {
            setupView(contentView);
        } else {
            if (onPayLimitAction != null) {
                onPayLimitAction.onError("参数非法");
            }
            // Uses the two-argument constructor, unlike the success path, which passes true.
            return new MockDialogFragmentLayout(inflater.getContext(), contentView);
        }
        return new MockDialogFragmentLayout(inflater.getContext(), contentView, true);
    }

    public interface OnPayLimitAction {
        /**
         * Receives null when the page is left through back or close.
         */
        void onPayLimitChanged(PayLimitInfo payLimitInfo);

        void onError(String msg);
    }
}
