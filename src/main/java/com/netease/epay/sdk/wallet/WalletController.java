/*
 * Marks the business as the wallet in CoreData and posts main.htm. On success it stores the answer
 * in WalletData before opening AccountDetailActivity, so the home finds its data already in place.
 * A failed request ends the flow at once with the server's retcode and retdesc. An event passed to
 * deal ends the flow with that event's result.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;

import org.json.JSONObject;

/**
 * The wallet ("wallet"): loads the account's figures (main.htm) into WalletData, then opens its
 * home, AccountDetailActivity; the flow ends ("000000") when the home closes, or with the
 * server's code when the figures cannot be had.
 */
public class WalletController extends BaseController {

    public WalletController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // Set first, so anything that reads CoreData.biz while the request runs already sees the
        // wallet.
        CoreData.biz = BizType.BIZ_WALLET;
        // The caller's screen may be a plain Activity (a game's usually is); no loading shows over
        // it then.
        HttpClient.startRequest("main.htm", new JsonBuilder().build(), true, context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<AccountDetail>() {
            @Override
            public void success(FragmentActivity activity, AccountDetail detail) {
                // Stored before the jump. AccountDetailActivity is started with no extras, so the
                // data reaches it only through this static field.
                WalletData.accountDetail = detail;
                JumpUtil.go2Activity(context, AccountDetailActivity.class, null);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true marks the failure as handled. No default failure handling runs,
                // and the flow ends only through this callback.
                exitByCallBack(new ControllerResult(response.retcode, response.retdesc));
                return true;
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event));
    }
}
