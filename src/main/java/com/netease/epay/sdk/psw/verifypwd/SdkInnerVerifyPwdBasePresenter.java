/*
 * Sends the typed password to be checked and reacts to the answer. startVerify builds the request
 * from the fragment's class and from the "verifyPwd" controller when there is one. The shared
 * mListener either ends the flow or clears the fragment's input.
 */
package com.netease.epay.sdk.psw.verifypwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

/**
 * The SDK's own password check (validateType 1): the short password as shortPwdValidItem, the long
 * one (MD5) as pwdValidItem, posted to the controller's path. A pass ends "verifyPwd" with
 * "000000"; a refusal empties the input and shows why.
 */
public class SdkInnerVerifyPwdBasePresenter implements VerifyPwdBaseFragment.IVerifyPwdBasePresenter {
    protected final VerifyPwdBaseFragment frag;

    /**
     * One listener serves every attempt, so each retry reports to the same fragment and the same
     * controller lookup.
     */
    protected final NetCallback<Object> mListener = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object o) {
            // The controller is looked up again when the answer arrives. If the flow is gone by
            // then, a pass changes nothing.
            VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, activity));
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // The input is emptied for another try. Returning false leaves the failure to the
            // default handling, which shows the server's message.
            frag.clearPwd();
            return false;
        }
    };

    public SdkInnerVerifyPwdBasePresenter(VerifyPwdBaseFragment frag) {
        this.frag = frag;
    }

    @Override
    public void startVerify(String pwd) {
        JSONObject jo = new JsonBuilder().addBizType().build();
        JSONObject validItem = new JSONObject();
        LogicUtil.jsonPut(validItem, "validContent", pwd);
        // The field name depends only on the fragment's class. A VerifyLongPwdFragment sends
        // pwdValidItem, and any other fragment sends shortPwdValidItem.
        LogicUtil.jsonPut(jo, frag instanceof VerifyLongPwdFragment ? "pwdValidItem" : "shortPwdValidItem", validItem);
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        // Without a controller, the request still goes to the default path and carries no uuid.
        String path = "security_validate.htm";
        if (controller != null) {
            LogicUtil.jsonPut(jo, "uuid", controller.uuid);
            path = controller.getVerifyUrl();
        }
        HttpClient.startRequest(path, jo, false, frag.getActivity(), mListener);
    }
}
