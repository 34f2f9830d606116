/*
 * Hosts the reorder page in a dialog-style activity that is started for result with request code
 * 4097. The order travels in and out as an ArrayList under extra_key_pay_sequence. Every change
 * rewrites the result with RESULT_OK, including the first order the adapter reports through
 * setInitSequence. So however the screen closes after that, the caller reads the last order shown.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts PaySequenceFragment; the order the user leaves it in goes back to the caller (request
 * code 4097, extra extra_key_pay_sequence).
 */
public class PaySequenceUpdateActivity extends FragmentDialogActivity implements PaySequenceFragment.OnPaySequenceAction {
    private static final String EXTRA_KEY_PAY_SEQUENCE = "extra_key_pay_sequence";

    /** title: the screen's title, or null. */
    public static void startWithBackIcon(Activity activity, String title, List<DefaultPaySequence> paySequence) {
        Intent intent = new Intent(activity, PaySequenceUpdateActivity.class);
        // Copied into an ArrayList so the list itself is serializable, whatever list type the
        // caller passed.
        intent.putExtra(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(paySequence));
        if (title != null) {
            intent.putExtra("title", title);
        }
        activity.startActivityForResult(intent, 4097);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // With no title extra, the title is set to null.
        setTitle(getIntent().getStringExtra("title"));
        List<DefaultPaySequence> sequence = (List<DefaultPaySequence>) getIntent().getSerializableExtra(EXTRA_KEY_PAY_SEQUENCE);
        LogicUtil.showFragmentInActivity(PaySequenceFragment.newInstance(sequence, false, true), this);
    }

    /** The back key closes it as the title bar's arrow does; the order shown is already the result. */
    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onListPageClose(List<DefaultPaySequence> sequence) {
        onPaySequenceChanged(sequence);
        finish();
    }

    @Override
    public void onPaySequenceChanged(List<DefaultPaySequence> sequence) {
        // A new Intent each time replaces the earlier result, and the list is copied before it
        // goes in.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(sequence)));
    }

    /** Until it changes, the order shown is the one handed back. */
    @Override
    public void setInitSequence(List<DefaultPaySequence> sequence) {
        onPaySequenceChanged(sequence);
    }

    @Override
    public void onError(String msg) {
        ToastUtil.show(this, msg);
        finish();
    }
}
