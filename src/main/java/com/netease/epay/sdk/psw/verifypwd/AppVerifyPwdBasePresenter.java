/*
 * Builds and sends the password check request for validate type 3, choosing the JSON key by which
 * fragment collected the password. The body carries the biz type, the password item, the
 * controller uuid when a verifyPwd controller is registered, and an optional businessType from the
 * fragment arguments. The reply goes to mListener from the parent presenter.
 */
package com.netease.epay.sdk.psw.verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class AppVerifyPwdBasePresenter extends SdkInnerVerifyPwdBasePresenter {

    public AppVerifyPwdBasePresenter(VerifyPwdBaseFragment frag) {
        super(frag);
    }

    @Override
    public void startVerify(String pwd) {
        JSONObject jo = new JsonBuilder().addBizType().build();
        JSONObject validItem = new JSONObject();
        LogicUtil.jsonPut(validItem, "validContent", pwd);
        // The long-password fragment sends under pwdValidItem; every other fragment, including the
        // short grid, uses shortPwdValidItem.
        if (frag instanceof VerifyLongPwdFragment) {
            LogicUtil.jsonPut(jo, "pwdValidItem", validItem);
        } else {
            LogicUtil.jsonPut(jo, "shortPwdValidItem", validItem);
        }
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            LogicUtil.jsonPut(jo, "uuid", controller.uuid);
        }
        if (frag.getArguments().containsKey("businessType")) {
            LogicUtil.jsonPut(jo, "businessType", frag.getArguments().getString("businessType"));
        }
        HttpClient.startRequest("security_validate.htm", jo, false, frag.getActivity(), mListener);
    }
}
