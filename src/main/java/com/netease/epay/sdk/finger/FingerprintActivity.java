/*
 * Runs the fingerprint flows of the "finger" controller inside a transparent activity.
 * gotoFingerprintActivity packs flag, type and uuid into intent extras, and onCreateSdkActivity
 * reads them back and picks a path. Type 4 either goes straight to short password verification or
 * first asks the server whether fingerprint pay is usable and then shows
 * FingerprintVerifyFragment. Type 1 either shows a message or verifies the password and then opens
 * FingerprintAuthenticationFragment. Paths that end here go through exit, which finishes the
 * activity and hands the code and message to the controller registered as "finger", if there is
 * one.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintActivity extends SdkActivity {

    /**
     * These keys are shared by the writer (gotoFingerprintActivity) and the reader
     * (onCreateSdkActivity); changing one side alone makes the reader fall back to its defaults, 0
     * for the ints and null for the uuid.
     */
    private static final String KEY_FLAG = "finger_flag";
    private static final String KEY_TYPE = "finger_type";
    private static final String KEY_UUID = "finger_uuid";

    /**
     * Closing the message-only fragment ends the flow through exit with whatever code it was
     * given, "FC0000" in the type 1 branch.
     */
    private OnlyMessageFragment.IOnlyMessageCallback mOnlyMessageCallback = new OnlyMessageFragment.IOnlyMessageCallback() {

        @Override
        public void callback(String code, String msg) {
            exit(code, msg);
        }
    };
    /**
     * Set from the intent before any branch runs, because gotoVerifyShort and the verify fragment
     * read it later.
     */
    private String uuid;

    /**
     * The activity finishes first and the result is reported second; with no "finger" controller
     * registered, the result is dropped and only the activity closes.
     */
    private void exit(final String code, final String msg) {
        finish();
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerEvent(code, msg));
        }
    }

    /**
     * @param flag 0：没有设置指纹 之后才会强制验密； > 0 ：设置过 才会弹指纹支付对话框。
     */
    public static void gotoFingerprintActivity(Context context, int flag, int type, String uuid) {
        // Both ints are read back with a default of 0, so a caller that leaves out the flag lands
        // on the "never set" branches.
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra(KEY_FLAG, flag);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_UUID, uuid);
        context.startActivity(intent);
    }

    /**
     * Routes to password verification with getVerifyPwdJson(1, 3, uuid); every result, success or
     * failure, goes unchanged to exit.
     */
    private void gotoVerifyShort() {
        ControllerRouter.route("verifyPwd", this, ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                exit(result.code, result.msg);
            }
        });
    }

    private void queryCanUseFinger() {
        // Any failure the callback does not handle itself falls back to password verification, so
        // the user can still complete the step.
        HttpClient.startRequest("query_fingerprint.htm", new JsonBuilder().build(), false, this, new NetCallback<FingerprintStatus>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                gotoVerifyShort();
            }

            @Override
            public void success(FragmentActivity activity, FingerprintStatus bean) {
                FingerprintDto permission = bean.fingerprintPermissionDto;
                // A missing DTO and a false flag both fall back to password; for example, flag 2
                // locally but isCanUseFingerprintPay false on the server goes to gotoVerifyShort.
                if (permission != null && permission.isCanUseFingerprintPay) {
                    // 设置过，弹指纹输入框
                    FingerprintVerifyFragment fragment = new FingerprintVerifyFragment();
                    // exit is not called here; the fragment's own quit reports the result and
                    // finishes this activity.
                    fragment.show(FingerprintActivity.this, uuid);
                } else {

                    gotoVerifyShort();
                }
            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // A type other than 4 or 1 matches no branch, which leaves the transparent activity open
        // with nothing shown.
        int flag = getIntent().getIntExtra(KEY_FLAG, 0);
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        uuid=getIntent().getStringExtra(KEY_UUID);
        if (type == 4) {
            // 调起指纹验证
            if (flag <= 0) {
                // Any flag of 0 or below, negatives included, forces password verification.
                gotoVerifyShort();
            } else {
                // 查询是否真正设置过指纹，如果真正设置过指纹，需要再弹对应框
                queryCanUseFinger();
            }


        } else if (type == 1) {
            // Only a flag of exactly 0 shows the message here; a negative flag takes the password
            // branch, unlike type 4, where any flag of 0 or below forces the password.
            if (flag==0){
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC0000", "请在系统设置中完成指纹设置，以便在网易支付中使用指纹支付", mOnlyMessageCallback), FingerprintActivity.this);
            }else{
                // 先验密，成功后进入指纹开通界面
                JSONObject json= ControllerJsonBuilder.getVerifyPwdJson(1,1,null);
                // This overrides the verification endpoint with validate_pwd.htm; no uuid is
                // passed in this branch.
                LogicUtil.jsonPut(json,"verify_url_choose","validate_pwd.htm");
                ControllerRouter.route("verifyPwd", FingerprintActivity.this, json, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // On success this activity stays open to host the enrol fragment, which
                        // finishes it later; on failure exit reports the verification result.
                        if (result.isSuccess) {
                            FingerprintAuthenticationFragment.getInstance(FingerprintActivity.this);

                        } else
                            exit(result.code, result.msg);
                    }
                });
            }

        }

    }


}
