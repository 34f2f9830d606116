/*
 * Shows GuideDialog as soon as the screen is created. Confirm starts FaceDetectActivity for a
 * result; decline finishes at once as cancelled. Every path ends in finishWithResult, which
 * reports to GLIdentifyProfile.onResult and then sets the same code and data as this screen's
 * result.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.gl.glidentify.dialog.GuideDialog;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

/**
 * Where startIdentify leads: the consent dialog, then on confirm the face check. Its result
 * (extras ret, pass, info; without them ret -1, not passed) goes to the game's callback and, as
 * this screen's result, to the activity that started the check.
 */
public class IdentifySdkEntryActivity extends BaseActivity {
    public static final String RET = "ret";
    public static final String PASS = "pass";
    public static final String INFO = "info";
    private static final int FACE_DETECT_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the dialog is not built again. A face check already started still
        // delivers its result to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        GuideDialog dialog = new GuideDialog(this);
        dialog.setContent(this, GuideDialog.DEFAULT_CONTENT);
        dialog.setGuideClickListener(new GuideDialog.GuideDialogClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    startActivityForResult(new Intent(IdentifySdkEntryActivity.this, FaceDetectActivity.class),
                            FACE_DETECT_REQUEST_CODE);
                } else {
                    finishWithResult(RESULT_CANCELED, null);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the face check's request code is handled. Its code and data are passed on
        // unchanged, whatever the code is.
        if (requestCode == FACE_DETECT_REQUEST_CODE) {
            finishWithResult(resultCode, data);
        }
    }

    private void finishWithResult(int resultCode, Intent data) {
        // Without a ret extra, as on decline or when the face check returns no data, the callback
        // gets -1, false and null.
        if (data != null && data.hasExtra(RET)) {
            GLIdentifyProfile.onResult(data.getIntExtra(RET, -1), data.getBooleanExtra(PASS, false), data.getStringExtra(INFO));
        } else {
            GLIdentifyProfile.onResult(-1, false, null);
        }
        setResult(resultCode, data);
        finish();
    }
}
