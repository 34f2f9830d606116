/*
 * Collects a new six-digit password twice on one grid and compares the two entries in memory. On a
 * match it either hands the encoded value to the "setPwd" controller or posts it to
 * set_short_pay_pwd.htm. The controller is looked up through ControllerRouter each time instead of
 * being held, so a missing controller just finishes the page. Every exit, including the back
 * button, goes through the controller's deal.
 */
package com.netease.epay.sdk.psw;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * The new short password of "setPwd": six digits, then the same six again.
 */
public class SetPwdActivity extends SdkActivity {
    private GridPasswordView gpv;
    private TextView tv;
    /**
     * Holds the first complete entry and is null while that entry is awaited. Its state decides
     * whether the next complete entry counts as a first entry or as the confirmation.
     */
    private String first;

    private SetPwdController controller() {
        return (SetPwdController) ControllerRouter.getController("setPwd");
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_frag_wallet_check_shorty);
        SetPwdController controller = controller();
        ((FragmentTitleBar) findViewById(R.id.ftb)).setTitle(controller != null && controller.isResetPwd() ? "重置支付密码" : "设置支付密码");
        findViewById(R.id.tvForgetPwd).setVisibility(View.GONE);
        tv = findViewById(R.id.tv);
        tv.setText("请设置6位数字支付密码");
        gpv = findViewById(R.id.et_payshorty_pwd);
        // The listener fires on every change, but only a full grid (complete true) moves the
        // two-step entry forward.
        gpv.setOnPasswordChangedListener((complete, pwd) -> {
            if (!complete) {
                return;
            }
            if (first == null) {
                first = pwd;
                tv.setText("请再次输入支付密码");
            } else if (first.equals(pwd)) {
                // Only a matching pair is encoded, using the top bus. The return skips the
                // clearPassword below, so the grid is left as typed while the request runs.
                done(DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
                return;
            } else {
                ToastUtil.show(this, "两次输入的密码不一致，请重新设置");
                // A mismatch restarts from the first entry. For example, 123456 followed by 123465
                // discards both entries.
                first = null;
                tv.setText("请设置6位数字支付密码");
            }
            // Clearing after a first entry or after a mismatch lets the next six digits be typed
            // afresh.
            gpv.clearPassword();
        });
    }

    private void done(String psw) {
        SetPwdController controller = controller();
        if (controller == null) {
            finish();
        } else if (controller.isNeedReturnPwd()) {
            BaseEvent event = new BaseEvent("000000", null, this);
            event.obj = psw;
            controller.deal(event);
        } else {
            JSONObject jo = new JsonBuilder().build();
            LogicUtil.jsonPut(jo, "shortPayPwd", psw);
            // The encode factor is read from the same top bus that DigestUtil.encode was given
            // above.
            LogicUtil.jsonPut(jo, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            LogicUtil.jsonPut(jo, "uuid", controller.getUuid());
            HttpClient.startRequest("set_short_pay_pwd.htm", jo, false, this, new SetPwdNetCallBack(this) {
                @Override
                protected void goNextStep(boolean isSetPsw) {
                    // Only a confirmed set ends the flow. With false, this override does nothing
                    // and the page stays open.
                    if (isSetPsw) {
                        controller.deal(new BaseEvent("000000", null, activity));
                    }
                }

                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    // A server refusal resets both entries before the default failure handling
                    // runs, so the user starts over from the first entry.
                    first = null;
                    tv.setText("请设置6位数字支付密码");
                    gpv.clearPassword();
                    super.onUnhandledFail(activity, response);
                }
            });
        }
    }

    @Override
    public void back(View view) {
        // The page's own back handling runs first, then the flow ends with USER_ABORT. With no
        // controller, only the back handling happens.
        super.back(view);
        SetPwdController controller = controller();
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }
}
