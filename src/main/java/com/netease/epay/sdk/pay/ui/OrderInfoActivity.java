/*
 * Shows the order details before payment and launches the paying screen. On create it reads the
 * pay controller's state and inflates a layout that starts hidden. getOrderInfo then chains two
 * async steps: an optional certificate check through the rsa controller, then the order query
 * whose result fills the views and may start payment automatically. closeOnPay is fixed once at
 * creation from the controller and decides whether this screen stays behind the paying screen.
 * Back reports a user abort to the pay controller rather than closing the activity directly.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class OrderInfoActivity extends SdkActivity {

    private TextView orderAmount, orderHandFee, orderName, orderPlat, orderId, orderDate, orderBehavior, orderState, orderUserNote;
    private View orderDetail, vBtnPay, vShowHide;
    private ImageView detailImageView;
    private ScrollView svRoot;
    /**
     * True when the checkout page is not popped automatically; pay then finishes this screen after
     * starting PayingActivity. It stays false when no controller exists.
     */
    private boolean closeOnPay;

    @Override
    public void back(View view) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this);
            controller.deal(event);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.isShowPaymentDetail = false;
            closeOnPay = !controller.shouldAutoPopCheckoutPage();
        } else {
            finish();
        }
        setContentView(R.layout.epaysdk_actv_order_info);
        initView();
        getOrderInfo();
        trackData(null, "enter");
    }

    private void getOrderInfo() {
        // The request body is built first and captured as final so the certificate flag can be
        // added inside the callback before the order query is sent.
        final JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "payAdditionalInfo", BaseData.payAdditionalInfo);
        queryRsaInstallState(new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A null or failed result leaves hasCertificate out of the request. A successful
                // result without rsa_has_ca sends false.
                if (result != null && result.isSuccess) {
                    JSONObject resultJson = result.otherParams;
                    if (resultJson != null) {
                        LogicUtil.jsonPut(json, "hasCertificate", resultJson.optBoolean("rsa_has_ca", false));
                    }
                }

                // The order query runs only after the certificate step has answered, whichever way
                // it went.
                HttpClient.startRequest("query_order_info.htm", json, true, OrderInfoActivity.this, new NetCallback<QueryOrderInfo>() {
                    @Override
                    public void success(FragmentActivity context, QueryOrderInfo response) {
                        populateOrderInfo(response);
                        tryPay();
                    }

                    private void populateOrderInfo(QueryOrderInfo response) {
                        // initView kept the root invisible, so the empty layout is not shown
                        // before the order data arrives.
                        svRoot.setVisibility(View.VISIBLE);
                        orderAmount.setText(response.order.orderAmount);
                        orderHandFee.setText("手续费： ¥ " + response.order.handFee);
                        orderName.setText(response.order.orderName);
                        orderPlat.setText(response.order.platformName);
                        orderId.setText(response.order.orderId);
                        orderDate.setText(response.order.orderTime);
                        orderBehavior.setText(response.order.behavior);
                        orderUserNote.setText(response.order.userNotes);
                        orderState.setText(response.order.orderStatusDesc);
                    }

                    // Re-reads the controller when the response arrives; payment starts
                    // automatically only if the controller still exists and wants the checkout
                    // page popped. If that answer is unchanged since creation, closeOnPay is false
                    // and this screen stays underneath PayingActivity.
                    private void tryPay() {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null && controller.shouldAutoPopCheckoutPage()) {
                            payByAuto();
                        }
                    }
                });
            }
        });

    }

    private void initView() {
        svRoot = findViewById(R.id.sv_root);
        svRoot.setVisibility(View.INVISIBLE);
        orderAmount = findViewById(R.id.tv_order_amount);
        orderHandFee = findViewById(R.id.tv_order_handfee);
        orderName = findViewById(R.id.tv_order_name);
        orderPlat = findViewById(R.id.tv_order_plat);
        orderId = findViewById(R.id.tv_order_id);
        orderDate = findViewById(R.id.tv_order_date);
        orderBehavior = findViewById(R.id.tv_order_behavior);
        orderState = findViewById(R.id.tv_order_state);
        orderUserNote = findViewById(R.id.tv_order_userNote);
        orderDetail = findViewById(R.id.rl_order_detail);
        detailImageView = findViewById(R.id.iv_order_detail);
        vBtnPay = findViewById(R.id.btn_pay);
        vShowHide = findViewById(R.id.rl_detail);

        // One listener serves both views and tells them apart by identity.
        vBtnPay.setOnClickListener(clickListener);
        vShowHide.setOnClickListener(clickListener);
    }

    private void trackData(String button, String behavior) {
        EpayDaTrackUtil.trackEvent("trade", "tradeDetail", null, button, behavior, null);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vBtnPay) {
                payByUser();
            } else if (v == vShowHide) {
                // Toggles the detail block. A GONE block becomes VISIBLE with the hide icon; any
                // other state becomes GONE with the show icon.
                if (orderDetail.getVisibility() == View.GONE) {
                    orderDetail.setVisibility(View.VISIBLE);
                    detailImageView.setImageResource(R.drawable.epaysdk_icon_orderinfo_hide);
                } else {
                    orderDetail.setVisibility(View.GONE);
                    detailImageView.setImageResource(R.drawable.epaysdk_icon_orderinfo_show);
                }
            }
        }
    };

    private void payByUser() {
        pay(false);
    }

    private void payByAuto() {
        pay(true);
    }

    private void pay(boolean auto) {
        PayingActivity.startActivity(this);
        // Automatic starts are tracked as jump and taps on the pay button as click, both under
        // payButton.
        trackData("payButton", auto ? "jump" : "click");
        if (closeOnPay) {
            finish();
        }
    }

    // Only the Epay app itself checks whether a certificate is installed
    private void queryRsaInstallState(final ControllerCallback callback) {
        if (AppUtils.isEpayApp(OrderInfoActivity.this)) {
            JSONObject json = ControllerJsonBuilder.getRsaJson(2, null, null, null);
            // The rsa controller's result is forwarded unchanged to the caller's callback.
            ControllerRouter.route("rsa", this, json, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    callback.dealResult(result);
                }
            });
        } else {
            // Hosts other than the Epay app continue at once with a null result, which
            // getOrderInfo treats as no certificate information.
            callback.dealResult(null);
        }
    }
}
