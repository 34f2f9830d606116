/*
 * Routes the sub-flow that matches the chosen check type, with one callback for every type. On
 * success the callback opens the new-phone page with the ticket and closes the choice page.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;

/**
 * Proves the account the chosen way (the short or the long pay password, or the face) under the
 * change ticket, then asks for the new phone; a failure other than a cancel is shown.
 */
public class ChooseChangePhonePresenter extends AbsPresenter<ChangePhoneActivity> {

    public ChooseChangePhonePresenter(ChangePhoneActivity activity) {
        super(activity);
    }

    public void startOperation(String checkType) {
        // The ticket is read once, when the way is chosen. The callback uses that captured value,
        // and it is null when no controller exists.
        final String uuid = controller() != null ? controller().uuid : null;
        ControllerCallback next = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The page may be released while the sub-flow runs; then the result is dropped.
                if (activity == null) {
                    return;
                }
                if (result.isSuccess) {
                    BindNewPhoneActivity.start(activity, uuid);
                    activity.finish();
                } else if (!"FC0000".equals(result.code) && !TextUtils.isEmpty(result.msg)) {
                    activity.showToast(result.msg);
                }
            }
        };
        if (TextUtils.equals("FACE_RECOGNITION", checkType)) {
            ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("modifyMobile", uuid), next);
        } else {
            // Only PAY_PASSWORD&MOBILE_SMS maps to 2, the long password.
            // SHORT_PAY_PASSWORD&MOBILE_SMS, or any unknown type, maps to 1, the short one.
            int verifyType = TextUtils.equals("PAY_PASSWORD&MOBILE_SMS", checkType) ? 2 : 1;
            ControllerRouter.route("verifyPwd", activity, ControllerJsonBuilder.getVerifyPwdJson(verifyType, 1, uuid), next);
        }
    }
}
