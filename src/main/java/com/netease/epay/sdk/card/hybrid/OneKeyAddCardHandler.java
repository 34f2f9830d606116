/*
 * Takes a result reported by a web page, forwards its quickPayId to the app as a local broadcast,
 * and closes the activity that showed the page.
 */
package com.netease.epay.sdk.card.hybrid;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.Hybrid;

import org.json.JSONObject;

/**
 * "oneKeyAddCardResult" from the bank's page: the card added there ({quickPayId}) goes to the
 * add-card page as the broadcast action_one_key_add_card_finish.
 */
public class OneKeyAddCardHandler implements Hybrid.Handler {

    @Override
    public void handle(Activity activity, JSONObject data) {
        // A local broadcast, so only receivers inside this app that are registered for this action
        // get it.
        Intent intent = new Intent("action_one_key_add_card_finish");
        // A missing key gives a null extra instead of an empty string.
        intent.putExtra("quickPayId", data.optString("quickPayId", null));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}
