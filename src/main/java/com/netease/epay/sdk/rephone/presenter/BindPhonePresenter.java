/*
 * Runs the first step of the change. A single request's answer both sets the controller's uuid and
 * lists the choices for the next page.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ModifyPhoneController;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

/**
 * Asks the server how the account may prove itself (query_biz_precheck.htm), keeps the change
 * ticket and opens the choice; a refusal shows the customer-service dialog.
 */
public class BindPhonePresenter extends AbsPresenter<ChangePhoneEntranceActivity> {

    public BindPhonePresenter(ChangePhoneEntranceActivity activity) {
        super(activity);
    }

    public void startOperation(String scene) {
        HttpClient.startRequest("query_biz_precheck.htm", new JsonBuilder().build(), true, activity, new NetCallback<QueryBizPrecheck>() {
            @Override
            public void success(FragmentActivity page, QueryBizPrecheck precheck) {
                ModifyPhoneController controller = controller();
                if (controller != null) {
                    // The ticket is stored before the next page opens, because
                    // ChooseChangePhonePresenter reads it from the controller when a way is
                    // picked.
                    controller.uuid = precheck.uuid;
                }
                ChangePhoneActivity.start(page, precheck.preChecks);
                // The entrance page closes once the choice page has been started.
                page.finish();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The page may be released before the answer arrives. In that case nothing is
                // shown, but the failure is still claimed.
                if (activity != null) {
                    activity.showCustomerServiceDialog(response.retcode, response.retdesc);
                }
                // Returning true marks the failure as handled, so the default message does not
                // also appear.
                return true;
            }
        });
    }
}
