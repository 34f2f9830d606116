/*
 * Records when the screen comes to the front. On each pause it logs the time since then under the
 * subclass's page key, so every resume-to-pause span becomes one page view. It also offers a
 * dialog that cannot be cancelled and closes the screen on confirm.
 */
package com.netease.gl.glidentify.activity;

import android.view.View;

import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.HashMap;

/**
 * A screen whose time in front is logged as a page view under its page key.
 */
public abstract class LogActivity extends BaseActivity {
    private long resumeTime;

    public abstract String getPageKey();

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The duration is in milliseconds, and a new empty map is sent each time.
        IDSDKLogUtils.logPageView(System.currentTimeMillis() - resumeTime, getPageKey(), new HashMap<String, Object>());
    }

    /** The server refuses this account a check for now (804); confirming closes the screen. */
    public void showForbiddenDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("无法验证");
        dialog.setContent("当前账号暂时无法进行人脸验证，请稍后再试");
        dialog.setLeftAction("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
