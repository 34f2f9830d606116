/*
 * Two requests use the new number. sendSms leaves the answer to the callback its caller supplies.
 * startOperation handles the bind answer here and passes a success event to the page's deal.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

/**
 * Sends the SMS code to the new phone (send_phone_auth_code.htm) and, with the code, binds the
 * phone under the change ticket (bind_new_phone.htm); the flow ends with the new masked phone.
 */
public class VerifyPhonePresenter extends AbsPresenter<VerifyPhoneActivity> {

    public VerifyPhonePresenter(VerifyPhoneActivity activity) {
        super(activity);
    }

    public void sendSms(String phone, NetCallback callback) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "phoneNo", phone);
        HttpClient.startRequest("send_phone_auth_code.htm", json, false, activity, callback);
    }

    /**
     * The uuid is the change ticket handed along from the precheck step through the earlier pages.
     */
    public void startOperation(String smsCode, String phone, String uuid) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "mobilePhone", phone);
        LogicUtil.jsonPut(json, "authCode", smsCode);
        LogicUtil.jsonPut(json, "uuid", uuid);
        HttpClient.startRequest("bind_new_phone.htm", json, true, activity, new NetCallback<BoundPhone>() {
            @Override
            public void success(FragmentActivity page, BoundPhone bound) {
                // The event carries no activity, so closing pages is left to
                // VerifyPhoneActivity.deal.
                BaseEvent event = new BaseEvent("000000", null);
                // The masked phone taken from the bind answer becomes the event's obj.
                event.obj = bound.mobilePhone;
                ((VerifyPhoneActivity) page).deal(event);
            }
        });
    }

    /** bind_new_phone.htm: the new phone, masked. */
    static class BoundPhone {
        String mobilePhone;
    }
}
