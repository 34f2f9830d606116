/*
 * Carries out the upgrade guide's two actions. upGradePay raises the limit to the guide's quota
 * through update_passwd_free_pay.htm with updateType QUOTA. exit ends the upgrade flow with a
 * result code. A successful request also ends in exit with 000000, so every path leaves through
 * the same routing to the passwdFreePayUpgrade controller.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;

/**
 * The guide's actions: raising the limit to the quota the guide offers
 * (update_passwd_free_pay.htm), and leaving with a code.
 */
public class PasswdFreePayUpgradePresenter {
    private final FragmentActivity activity;

    public PasswdFreePayUpgradePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void upGradePay() {
        // The cast holds only when the presenter was built with the upgrade guide activity; the id
        // and the quota code both come from the info that activity holds.
        UpgradeBaseInfo info = ((PasswdFreePayUpgradeGuideActivity) activity).getUpgradeBaseInfo();
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "passwdFreePayId", info.passwdFreePayId);
        LogicUtil.jsonPut(jo, "updateType", "QUOTA");
        LogicUtil.jsonPut(jo, "quotaCode", info.upgradeQuotaCode);
        HttpClient.startRequest("update_passwd_free_pay.htm", jo, true, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                exit("000000");
            }
        });
    }

    public void exit(String code) {
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        // 000000 carries no message, FC2208 gets the skipped-upgrade text and every other code
        // gets the manual-exit text; with no live controller the code and text go straight to the
        // failure callback.
        String msg = "000000".equals(code) ? null : "FC2208".equals(code) ? "用户跳过升级" : "用户手动退出该业务";
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, activity));
        } else {
            ExitUtil.failCallback(code, msg);
        }
    }
}
