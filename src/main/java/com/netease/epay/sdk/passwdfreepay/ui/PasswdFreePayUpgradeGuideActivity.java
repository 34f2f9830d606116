/*
 * Shows the password-free upgrade guide only when the server says the quota can be raised, and
 * otherwise reports straight back to the upgrade flow. On creation it looks up the controller
 * registered as "passwdFreePayUpgrade" and uses its isUpgradeAfterPay flag to choose the
 * quotaType. It then requests get_passwd_free_pay.htm and either keeps the result and shows
 * PasswdFreePayUpgradeGuideFragment or sends a BaseEvent to the controller. The fragment reads the
 * kept result back through getUpgradeBaseInfo, so the field must be set before the fragment is
 * shown.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;

import org.json.JSONObject;

/**
 * 免密升级引导页，提额升级优惠引导页
 */
public class PasswdFreePayUpgradeGuideActivity extends FragmentDialogActivity {
    /**
     * Assigned only in the success callback, when canIncreasePasswdFreeQuota is true. It stays
     * null after a failed request or a rejected quota.
     */
    private UpgradeBaseInfo upgradeBaseInfo;

    /**
     * 获取页面展示信息
     */
    private void preFetchData() {
        // A missing controller means no upgrade flow is running to report to. In that case the
        // request is skipped, EP2118 is uploaded and the SDK exits with FC2201.
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (controller != null) {
            JSONObject jo = new JsonBuilder().build();
            // "pay" is sent when the upgrade follows a payment, and "passwdFreePay" otherwise.
            if (controller.isUpgradeAfterPay) {
                LogicUtil.jsonPut(jo, "quotaType", "pay");
            } else {
                LogicUtil.jsonPut(jo, "quotaType", "passwdFreePay");
            }
            // Failures the callback base does not handle go to the controller with the server's
            // own retcode and retdesc.
            HttpClient.startRequest("get_passwd_free_pay.htm", jo, false, this, new AbsNetCallback<UpgradeBaseInfo>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, PasswdFreePayUpgradeGuideActivity.this));
                }

                @Override
                public void success(FragmentActivity activity, UpgradeBaseInfo result) {
                    /*
                       如果 canIncreasePasswdFreeQuota 为true，需要提额升级优惠
                    */
                    if (result != null && result.canIncreasePasswdFreeQuota) {
                        // Assigned before the fragment is shown because the fragment's
                        // onCreateView reads it through getUpgradeBaseInfo.
                        upgradeBaseInfo = result;
                        LogicUtil.showFragmentInActivity(PasswdFreePayUpgradeGuideFragment.getInstance(), PasswdFreePayUpgradeGuideActivity.this);
                    } else {
                        /*
                           如果 canIncreasePasswdFreeQuota 为false，为不满足提额条件，直接回调结果
                         */
                        controller.deal(new BaseEvent("FC2207", "不满足提额条件", PasswdFreePayUpgradeGuideActivity.this));
                    }
                }
            });
        } else {
            // EP2118 tags this lookup failure so it can be told apart from EP2116 in back.
            ExceptionUtil.uploadSentry("EP2118");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }


    /**
     * A null context falls back to the activity currently tracked by FrameworkActivityManager.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        context.startActivity(new Intent(context, PasswdFreePayUpgradeGuideActivity.class));
    }

    @Override
    public void back(View v) {
        // The page closes first and then reports FC0000, or uploads EP2116 and exits with FC2201
        // when no controller is registered.
        finish();
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        } else {
            ExceptionUtil.uploadSentry("EP2116");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    public UpgradeBaseInfo getUpgradeBaseInfo() {
        return upgradeBaseInfo;
    }

    @Override
    protected void onCreateSdkActivity(@Nullable Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Runs after the base setup. Nothing is shown in this activity until the request answers.
        preFetchData();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }
}
