/*
 * Shows a payment-failure dialog filled from its argument Bundle and reports the failure back to
 * the pay controller when it closes. The finish button, the close icon and cancelling the dialog
 * all lead to exit(), which sends an event carrying the stored message and then dismisses the
 * fragment. Create it through getInstance with a Bundle keyed by the KEY_ constants.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

public class PayFailFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Keys for the argument Bundle; KEY_MSG is never displayed and is only sent in the event on
     * exit.
     */
    public static final String KEY_BANK = "bank";
    public static final String KEY_CARDNO = "cardNo";
    public static final String KEY_TIME = "time";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_MSG = "msg";


    public static PayFailFragment getInstance(Bundle args) {
        PayFailFragment payFailFragment = new PayFailFragment();
        payFailFragment.setArguments(args);
        return payFailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Untitled translucent dialog, left cancelable so a cancel such as the back key reaches
        // onCancel and thus exit().
        setStyle(STYLE_NO_TITLE, R.style.epaysdk_DialogTranslucent);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_fail, null);
        // Without arguments the views keep their layout text. With them, amount "12.00" shows
        // "¥12.00", and the bank line is the bank name, " 尾号", then the card number; a missing key
        // shows as "null" in these concatenations.
        if (getArguments() != null) {
            ((TextView) v.findViewById(R.id.tv_pay_discount)).setText("¥" + getArguments().getString(KEY_AMOUNT));
            ((TextView) v.findViewById(R.id.tv_bank)).setText(getArguments().getString(KEY_BANK) + " 尾号" + getArguments().getString(KEY_CARDNO));
            ((TextView) v.findViewById(R.id.tv_time)).setText(getArguments().getString(KEY_TIME));
        }
        v.findViewById(R.id.tv_finish).setOnClickListener(this);
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish
                || v.getId() == R.id.iv_frag_close_c) {
            exit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        exit();
    }

    private void exit() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // Falls back to an empty message when no arguments were set.
            String msg = getArguments() != null ? getArguments().getString(KEY_MSG) : "";
            controller.deal(new BaseEvent("024072", msg, getActivity()));
        }
        // The event goes out before dismissing, while getActivity() is still attached; the
        // state-loss-tolerant dismiss lets exit run even after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
