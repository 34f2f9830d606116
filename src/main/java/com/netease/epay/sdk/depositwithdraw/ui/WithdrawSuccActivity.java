/*
 * Withdrawal success page. It reads the total amount, optional fee, actual amount and withdrawId
 * from the launching intent, and shows the fee rows only when the fee is positive. The card
 * details come from Card, using DepositWithdrawController.lastCheckIndex. Both the done button and
 * the back key end through onBackPressed. That method sends a "000000" event to the "dw"
 * controller, or calls ExitUtil.successCallback when no controller is registered.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawSuccActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Kept from the intent so onBackPressed can return it in the result event.
     */
    private String withdrawId;


    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_withdraw_succ);

        withdrawId = getIntent().getStringExtra("withdrawId");
        String totalAmount = getIntent().getStringExtra("totalAmount");
        // Falls back to the shared order amount; if that is also null, String.valueOf gives "null"
        // and the label shows it.
        if (TextUtils.isEmpty(totalAmount)) {
            totalAmount = String.valueOf(BaseData.orderAmount);
        }
        ((TextView) findViewById(R.id.tv_amount)).setText(totalAmount + "元");
        ViewGroup rlFeeAmount = findViewById(R.id.rlFeeAmount);
        ViewGroup rlActualAmount = findViewById(R.id.rlActualAmount);
        //手续费大于0时显示手续费和实际到账金额
        String feeAmount = getIntent().getStringExtra("handFee");
        boolean hasFee = false;
        if(!TextUtils.isEmpty(feeAmount)){
            try {
                // Only a fee strictly above zero counts: "0.00" compares equal to 0 and hides both
                // rows, while "1.50" shows them. An unparsable string is reported as EP0019_P and
                // leaves hasFee false.
                hasFee = new BigDecimal(feeAmount).compareTo(new BigDecimal(0)) > 0;
            } catch (Exception e) {
                ExceptionUtil.handleException(e,"EP0019_P");
            }
        }
        if (hasFee) {
            rlFeeAmount.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvFeeAmount)).setText(feeAmount + "元");
            String actualAmount = getIntent().getStringExtra("actualAmount");
            // The actual-amount row is shown only if its extra is present, even though its text is
            // still set below.
            rlActualAmount.setVisibility(TextUtils.isEmpty(actualAmount) ? View.GONE : View.VISIBLE);
            ((TextView) findViewById(R.id.tvActualAmount)).setText(actualAmount + "元");
        } else {
            rlActualAmount.setVisibility(View.GONE);
            rlFeeAmount.setVisibility(View.GONE);
        }
        // The back arrow is hidden, so the page is left through the done button or the system back
        // key.
        findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);

        TextView expectedTime = findViewById(R.id.tv_expectedtime);
        TextView tvBankType = findViewById(R.id.tv_bank_type);
        TextView tvBankInfo = findViewById(R.id.tv_bank_info);
        // All card fields use the index of the card chosen earlier in the flow, so they describe
        // the same card.
        expectedTime.setText(Card.getSelectedCardFinishDesp(DepositWithdrawController.lastCheckIndex));
        tvBankType.setText(Card.getSelectedCardType(DepositWithdrawController.lastCheckIndex));
        tvBankInfo.setText(Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex) + " " + Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex));

        findViewById(R.id.btn_withdraw_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The done button behaves exactly like back, so both exits report the same result.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; ending the flow is left to the controller's deal or
        // to ExitUtil. The event's obj is set only when withdrawId is present and stays null
        // otherwise.
        DepositWithdrawController main = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (main != null) {
            BaseEvent event = new BaseEvent("000000", null, this);
            if (withdrawId != null) {
                JSONObject jsonObj = new JSONObject();
                LogicUtil.jsonPut(jsonObj, "withdrawId", withdrawId);
                event.obj = jsonObj;
            }
            main.deal(event);
        } else {
            ExitUtil.successCallback();
        }
    }
}
