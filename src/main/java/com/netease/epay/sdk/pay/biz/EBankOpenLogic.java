/*
 * Runs an online-bank payment from a cashier page and holds its result until that page can act on
 * it. open routes to h5onlinebank with the bank's id. The callback stores the result and handles
 * it at once if the host fragment is resumed; otherwise the host must call hostResume when it
 * comes back. unListen stops later results from being stored.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * Pays at an online bank ("h5onlinebank" with the bank) for the cashier's page. The bank's result
 * is taken when the page is back in front: paid ends the payment, a refusal shows its message.
 */
public class EBankOpenLogic {
    private final Fragment host;
    private final HomeData.EbankInfo.Ebank ebank;
    private boolean listening;
    private ControllerResult result;

    public EBankOpenLogic(Fragment host, HomeData.EbankInfo.Ebank ebank) {
        this.host = host;
        this.ebank = ebank;
    }

    public void open(Context context) {
        listening = true;
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bankId", ebank.bankId);
        ControllerRouter.route("h5onlinebank", context, json, result -> {
            // After unListen a result is dropped; a later open turns listening back on.
            if (listening) {
                this.result = result;
                if (host.isResumed()) {
                    hostResume(host.getActivity());
                }
            }
        });
    }

    /** The page of the cashier is in front again: the bank's result, if any, is taken. */
    public void hostResume(FragmentActivity activity) {
        ControllerResult done = result;
        // Cleared before use, so one result is handled only once even if both the callback and the
        // host's resume reach here.
        result = null;
        if (done == null) {
            return;
        }
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // Success ends the pay flow through PayController and does nothing without one. Failures
        // other than FC0000 show their message, and FC0000 passes silently.
        if (done.isSuccess && controller != null) {
            controller.deal(new BaseEvent("000000", null, activity));
        } else if (!done.isSuccess && !"FC0000".equals(done.code)) {
            ToastUtil.show(activity, done.msg);
        }
    }

    /** The cashier's page is gone: a later result is dropped. */
    public void unListen(Context context) {
        listening = false;
    }
}
