/*
 * Called by the short-password page once the password reaches full length. It encodes the
 * password, wraps it as shortPwdValidItem.validContent and hands the json to host.onPay. The
 * withdrawal variant inherits this unchanged.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.IPayShort;
import com.netease.epay.sdk.depositwithdraw.ui.PayShortyFragment;

import org.json.JSONObject;

/**
 * A deposit proved with the short password, sent encoded for the session once all six digits are
 * in.
 */
public class DepositPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {
    private final IPayShort host;

    public DepositPayShortyPresenter(IPayShort host) {
        this.host = host;
    }

    @Override
    public void maxLength(String pwd) {
        JSONObject item = new JSONObject();
        // The bus passed is that of the newest running flow from getTopBus, or null when no flow
        // runs.
        LogicUtil.jsonPut(item, "validContent", DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "shortPwdValidItem", item);
        host.onPay(json);
    }
}
