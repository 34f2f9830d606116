/*
 * Reads the route json once in the constructor, then opens the card screen for its type. start
 * opens ValidateCardActivity for type 7 and AddCardActivity for any other type, passing type and
 * isSmsVerified. The static helpers look up the running card controller under the key card in
 * ControllerRouter and still work when there is none. deal builds the result from the finishing
 * event, adds mobilePhone only on success, finishes the event's activity and returns through
 * exitByCallBack.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

/**
 * Adds a bank card, or checks one of the account's cards to find the password again (type 7)
 * ("card"). Types: 3 add (default), 4 add with the identity upgrade, 5-7 check a card, 8 sign a
 * card again, 12 go straight to the first one-step bank, 13 may be skipped. Route json: type,
 * isFromPay, isNeedSetPwd, psw (a short password to save with the new card), isSmsVerified, uuid,
 * bankId, isSupportChangeWay. Success hands on the CardActivityEvent in obj and the new card's
 * phone as otherParams.mobilePhone.
 */
public class AddOrVerifyCardController extends BaseController {
    public final int type;
    public final boolean isSupportChangeWay;
    /** A card of the account that the user chose to sign again. */
    public Card recommendReSignCard;
    /** The bank phone of the card added. */
    public String mobilePhone;

    public AddOrVerifyCardController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // A missing type defaults to 3; values are not checked against the known ones.
        type = this.json.optInt("type", 3);
        isSupportChangeWay = this.json.optBoolean("isSupportChangeWay");
    }

    /** The body of the add-card requests: the session, the add-card business and the uuid. */
    public static JsonBuilder getJsonForCard() {
        JsonBuilder builder = new JsonBuilder();
        // bizType comes from the current biz; uuid is added only when a card controller is
        // running.
        LogicUtil.jsonPut(builder.build(), "bizType", CoreData.biz.getBindCardEpayBizType());
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // optString with a null default gives null when the route json has no uuid.
            LogicUtil.jsonPut(builder.build(), "uuid", controller.json.optString("uuid", null));
        }
        return builder;
    }

    public static JSONObject getJsonObjForCard() {
        return getJsonForCard().build();
    }

    public static void appendAppBizType(Map<String, String> map) {
        // Adds appBizType with the biz's request value for the false flag.
        map.put("appBizType", CoreData.biz.getEpayNetReqVal(false));
    }

    /** Every type but the identity upgrade (4). */
    public static boolean isNotIdentityScene() {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // With no card controller running, this also returns true.
        return controller == null || controller.type != 4;
    }

    /** The route json's isNeedSetPwd; else an account without one sets it when a card is added. */
    public boolean isNeedSetShortPwd() {
        // Example: with no isNeedSetPwd and no short password, type 3 gives true and type 6 gives
        // false; an explicit isNeedSetPwd decides for any type.
        return json.has("isNeedSetPwd") ? json.optBoolean("isNeedSetPwd") : !BaseData.hasShortPwd && (type < 5 || type > 7);
    }

    /** The short password (encoded) the caller already chose, or null. */
    public String getShortPwd() {
        return json.optString("psw", null);
    }

    public void recordOneClickAddCardClick() {
        DATrackUtil.trackEvent("oneClickAddCardClick", "cardBind", "addCard", null);
    }

    @Override
    public void start(Context context) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        extras.putBoolean("isSmsVerified", json.optBoolean("isSmsVerified"));
        // Only type and isSmsVerified go into the extras.
        JumpUtil.go2Activity(context, type == 7 ? ValidateCardActivity.class : AddCardActivity.class, extras);
    }

    @Override
    public void deal(BaseEvent event) {
        ControllerResult result = new ControllerResult(event);
        if (event.isSuccess()) {
            // Only a success carries mobilePhone, whatever the field holds at this point, null
            // included.
            LogicUtil.jsonPut(result.otherParams, "mobilePhone", mobilePhone);
        }
        if (event.activity != null) {
            // The event's activity is closed before the caller is called back.
            event.activity.finish();
        }
        exitByCallBack(result);
    }
}
