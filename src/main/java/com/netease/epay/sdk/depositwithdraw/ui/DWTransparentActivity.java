/*
 * Starts a screen with a transparent layout that builds a DepositWithdrawHomeRequest from the
 * quickPayId it was launched with and executes it when created; startActivity is the entry point
 * that puts that id into the intent extras.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.R;

/**
 * 透明的中间页，启动后携带quickPayId请求存取首页数据
 */

public class DWTransparentActivity extends SdkActivity {

    public static void startActivity(Context ctx,String quickPayId){
        Intent intent = new Intent(ctx,DWTransparentActivity.class);
        // CLEAR_TOP means an instance already in the task is reused and the activities above it
        // are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("quickPayId",quickPayId);
        intent.putExtras(bundle);

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);

        // If there is no intent or no extra, the request is built with a null id.
        String quickPayId = null;
        if(getIntent() != null) {
            quickPayId = getIntent().getStringExtra("quickPayId");
        }
        new DepositWithdrawHomeRequest(this,quickPayId).execute();
    }

}
