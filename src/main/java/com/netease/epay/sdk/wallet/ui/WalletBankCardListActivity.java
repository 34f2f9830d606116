/*
 * Shows the account's bound cards and an add button. launch stores isFromPay, which is forwarded
 * into the card route JSON together with 3 and null. When that route reports success, the list is
 * fetched again and a local broadcast epaysdk.wallet.refresh is sent. loadCards posts
 * query_bind_cards.htm and installs a new CardListAdapter each time.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.card.adapter.CardListAdapter;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

/**
 * The account's bank cards (query_bind_cards.htm) and a button that adds one ("card"); after a
 * card is added the list reloads and the wallet home is told to refresh its counts.
 */
public class WalletBankCardListActivity extends SdkActivity {
    private static final String KEY_FROM_PAY = "isFromPay";

    public static void launch(Context context, boolean isFromPay) {
        Intent intent = new Intent(context, WalletBankCardListActivity.class);
        intent.putExtra(KEY_FROM_PAY, isFromPay);
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_wallet_card_list);
        // isFromPay falls back to false when the screen was opened without launch. Only a
        // successful result acts, so a cancelled or failed add leaves the list as it is.
        findViewById(R.id.btn_add_card).setOnClickListener(v -> ControllerRouter.route("card", this,
                ControllerJsonBuilder.getCardJson(getIntent().getBooleanExtra(KEY_FROM_PAY, false), 3, null), result -> {
                    if (result.isSuccess) {
                        loadCards();
                        // Sent through the application context's LocalBroadcastManager, so only
                        // receivers inside this app that registered for epaysdk.wallet.refresh get
                        // it.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("epaysdk.wallet.refresh"));
                    }
                }));
        // This is the first load. Each later load replaces the whole adapter rather than updating
        // the old one.
        loadCards();
    }

    private void loadCards() {
        HttpClient.startRequest("query_bind_cards.htm", new JsonBuilder().build(), true, this, new NetCallback<Cards>() {
            @Override
            public void success(FragmentActivity activity, Cards cards) {
                CardListAdapter adapter = new CardListAdapter(activity, cards.cards, false);
                // -1 leaves no row marked as checked.
                adapter.lastChecked = -1;
                ((ListView) findViewById(R.id.lv_cards)).setAdapter(adapter);
            }
        });
    }

    /** query_bind_cards.htm: the account's cards. */
    static class Cards {
        ArrayList<Card> cards;
    }
}
