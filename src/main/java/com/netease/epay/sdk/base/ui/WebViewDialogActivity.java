/*
 * Shows a URL in a dialog-styled activity that holds a WebViewDialogFragment. startActivity puts
 * the URL in an extra. onCreateSdkActivity passes it to the fragment with the title shown, the
 * second title hidden and no cookie. Back presses go to the fragment's back so it can step through
 * web history before closing.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;

public class WebViewDialogActivity extends FragmentDialogActivity {
    private static final String URL="url";
    public static void startActivity(Context context, String url) {
        if (context == null) {
            // A null context falls back to the activity FrameworkActivityManager reports as
            // current.
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only through the fragment.
        // If the content is not a WebViewDialogFragment, back does nothing.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_content);
        if (fragment instanceof WebViewDialogFragment) {
            ((WebViewDialogFragment) fragment).back();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        LogicUtil.showFragmentInActivity(WebViewDialogFragment.newInstance(true, false, getIntent().getStringExtra(URL), null, null), this);
    }

}
