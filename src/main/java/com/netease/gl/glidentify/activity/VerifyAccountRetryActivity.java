/*
 * Shows why a check did not finish and lets the user retry or give up. startForResult puts the
 * message and code into the intent, and onCreate shows the message. The retry button ends the
 * screen with RESULT_RETRY. The quit button goes through onBackPressed and ends it with
 * RESULT_CANCELED plus the result extras named by IdentifySdkEntryActivity. The caller must start
 * it for a result to tell the two outcomes apart.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * Tells why a check did not finish and offers to retry it (result RESULT_RETRY) or to give up
 * (RESULT_CANCELED with ret = the code, not passed, info = the message).
 */
public class VerifyAccountRetryActivity extends BaseActivity {
    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a retry from
     * both of Activity's own results.
     */
    public static final int RESULT_RETRY = 10;
    private static final String MESSAGE = "message";
    private static final String CODE = "code";

    public static void startForResult(Activity activity, String message, int code, int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountRetryActivity.class);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(CODE, code);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_retry);
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra(MESSAGE));
        findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry returns no data intent; the caller acts on the result code alone.
                setResult(RESULT_RETRY);
                finish();
            }
        });
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit shares the back path, so both give the same cancel result.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // ret falls back to -1 when the intent carries no code extra, and pass is always false on
        // this path.
        setResult(RESULT_CANCELED, new Intent()
                .putExtra(IdentifySdkEntryActivity.RET, getIntent().getIntExtra(CODE, -1))
                .putExtra(IdentifySdkEntryActivity.PASS, false)
                .putExtra(IdentifySdkEntryActivity.INFO, getIntent().getStringExtra(MESSAGE)));
        finish();
    }
}
