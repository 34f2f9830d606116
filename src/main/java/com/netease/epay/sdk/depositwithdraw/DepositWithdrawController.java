/*
 * Runs the dw flow: start opens DWTransparentActivity with the route json's quickPayId. deal
 * closes the reporting screen, copies a JSONObject payload into the result's otherParams and ends
 * the flow. lastCheckIndex is a static shared with the pages and presenters that read the chosen
 * card.
 */
package com.netease.epay.sdk.depositwithdraw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;

import org.json.JSONObject;

/**
 * Deposits into the wallet or withdraws from it ("dw"); CoreData.biz tells which. Route json:
 * isFromWallet, quickPayId (the card to start with). Result 000000 (a withdrawal's withdrawId in
 * otherParams), FC0000 when the user leaves, or the server's code.
 */
public class DepositWithdrawController extends BaseController {
    /** The index of the card chosen in Card.cardsToSelect. */
    public static int lastCheckIndex;

    public DepositWithdrawController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // optString with a null fallback leaves quickPayId null when it is absent.
        // DepositWithdrawHomeRequest then keeps index 0, unless a card's id is also null.
        DWTransparentActivity.startActivity(context, json.optString("quickPayId", null));
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.activity != null) {
            event.activity.finish();
        }
        ControllerResult result = new ControllerResult(event);
        // Only a JSONObject payload is merged; any other obj stays only in result.obj.
        if (event.obj instanceof JSONObject) {
            LogicUtil.jsonPutAll(result.otherParams, (JSONObject) event.obj);
        }
        exitByCallBack(result);
    }
}
