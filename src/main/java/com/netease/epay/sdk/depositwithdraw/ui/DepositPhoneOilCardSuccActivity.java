/*
 * Shows the amount and arrival text of a finished prepaid card top-up, received as intent extras
 * from launch, which finishes the calling activity before starting this one. The title bar's done
 * button, the bottom button and back all go to clickFinish. That method brings an existing
 * DepositWithdrawActivity to the top with finishSelf set, then ends the flow.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

/**
 *
 * 充值话费卡成功页
 */

public class DepositPhoneOilCardSuccActivity extends SdkActivity {
    View.OnClickListener finishClickListener = new View.OnClickListener() {//标题栏的done，以及最下面的关闭键
        @Override
        public void onClick(View v) {
            clickFinish();
        }
    };

    private void clickFinish() {
        Intent intent = new Intent(this, DepositWithdrawActivity.class);
        // CLEAR_TOP removes this page and any others above an existing DepositWithdrawActivity
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("finishSelf", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // When a controller is registered as "dw", an event with code "000000" and this activity
        // is dealt to it; otherwise this page only finishes itself.
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        } else {
            finish();
        }
    }

    public static void launch(SdkActivity actv, String amount, String expectedtime) {
        actv.finish();
        Intent intent = new Intent(actv, DepositPhoneOilCardSuccActivity.class);
        intent.putExtra("epaysdk_amount", amount);
        intent.putExtra("epaysdk_time_desc", expectedtime);
        actv.startActivity(intent);
    }

    @Override
    public void onBackPressed() {//监听物理键返回，返回到首页
        clickFinish();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_oil_deposit_succ);

        TextView tvTime = findViewById(R.id.tv_expectedtime);
        TextView tvAmount = findViewById(R.id.tv_amount);

        ActivityTitleBar titleBar = findViewById(R.id.atb);//将done的点击设置成回到首页
        titleBar.setDoneListener(finishClickListener);
        findViewById(R.id.btn_withdraw_done).setOnClickListener(finishClickListener);//设置最下面的关闭键的点击为回到首页

        Intent intent = getIntent();
        if (intent != null) {
            tvTime.setText(intent.getStringExtra("epaysdk_time_desc"));
            tvAmount.setText(intent.getStringExtra("epaysdk_amount") + "元");
        }

    }
}
