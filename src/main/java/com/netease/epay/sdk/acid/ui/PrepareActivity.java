/*
 * A screen with no layout of its own: on creation it queries account_identity_main.htm and, on
 * success, routes to the "setPwd" controller. When setting the password succeeds, it starts
 * ConfirmIDActivity with the protocol address, the returned password, the risk-SMS flag and any
 * bound phone, then finishes itself. A failed query or password step is forwarded to the
 * "confirmID" controller with its code and message, if that controller is registered.
 */
package com.netease.epay.sdk.acid.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.acid.model.ConfirmIDMain;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 开通三要素的准备页面，主要作用是查询该用户的基本信息以及是否绑定过手机号，再设置支付密码
 */
public class PrepareActivity extends SdkActivity {


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // No content view is set; the screen only starts the query.
        queryMain();
    }

    private void queryMain() {
        JSONObject authMainReq = new JsonBuilder()
                .build();

        // The response is parsed into ConfirmIDMain, which is kept final so the nested callback
        // below can read it.
        HttpClient.startRequest("account_identity_main.htm", authMainReq, false, PrepareActivity.this, new NetCallback<ConfirmIDMain>() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
                if (controller != null) {
                    // A server failure ends the flow through the controller; with no controller
                    // registered nothing more happens.
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, PrepareActivity.this));
                }
            }

            @Override
            public void success(FragmentActivity activity, final ConfirmIDMain info) {
                // The password is set before identity entry, so ConfirmIDActivity receives it
                // ready to send after activation.
                ControllerRouter.route("setPwd", PrepareActivity.this, ControllerJsonBuilder.getSetPwdJson(true, false),
                        new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                if (result.isSuccess) {
                                    // This value becomes the "dwspDecode" extra that
                                    // ConfirmIDActivity sends as shortPayPwd.
                                    String psw = result.otherParams.optString("psw");

                                    Intent intent = new Intent(PrepareActivity.this, ConfirmIDActivity.class);
                                    intent.putExtra("server_url", info.protocolAdd);
                                    intent.putExtra("dwspDecode", psw);
                                    intent.putExtra("hasValidRiskSms", info.hasValidRiskSms);
                                    // Without userInfo no phone or hadProtect extra is added, so
                                    // ConfirmIDActivity shows an editable phone field and treats
                                    // hadProtect as false.
                                    if (info.userInfo != null) {
                                        intent.putExtra("phone", info.userInfo.bindMobile);
                                        intent.putExtra("hadProtect", info.userInfo.isBindMobile);
                                    }

                                    startActivity(intent);
                                    // Finishing here means back from ConfirmIDActivity does not
                                    // return to this screen.
                                    finish();
                                } else {
                                    // An unsuccessful password step passes its code and message on
                                    // to the controller.
                                    ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
                                    if (controller != null) {
                                        controller.deal(new BaseEvent(result.code, result.msg, PrepareActivity.this));
                                    }
                                }
                            }
                        });
            }
        });
    }

}
