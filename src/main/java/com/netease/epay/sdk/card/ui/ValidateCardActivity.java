/*
 * Runs the card check of the forgotten-password flow. On creation it asks query_bind_cards.htm for
 * the account's cards, then shows ForgetPwdHomeFragment with them and the isSmsVerified extra of
 * the launching intent. No page shows until that answer arrives, since getFirstFragment returns
 * null. Exits are reported to the card controller, and gotoForgetPwdHasNoCard replaces this
 * activity with AddCardActivity.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;

/**
 * The card check of finding the password ("card" type 7): the account's cards
 * (query_bind_cards.htm) in ForgetPwdHomeFragment; without a card chosen, a new card is added
 * instead (AddCardActivity, type 6).
 */
public class ValidateCardActivity extends FragmentLayoutActivity implements ICardConfigMade {
    private AddCardConfig config;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        HttpClient.startRequest("query_bind_cards.htm", AddOrVerifyCardController.getJsonObjForCard(), false, this, new NetCallback<Cards>() {
            @Override
            public void success(FragmentActivity activity, Cards cards) {
                // A missing isSmsVerified extra counts as false, so the later card check asks for
                // a code.
                setContentFragment(ForgetPwdHomeFragment.newInstance(cards.cards, getIntent().getBooleanExtra("isSmsVerified", false)));
            }
        });
    }

    @Override
    public Fragment getFirstFragment() {
        return null;
    }

    @Override
    public AddCardConfig getConfig() {
        // Built on first use and kept for the rest of the activity's life.
        if (config == null) {
            config = AddCardConfig.getAddCardConfigByType(7);
        }
        return config;
    }

    public void gotoForgetPwdHasNoCard() {
        Bundle extras = new Bundle();
        extras.putInt("type", 6);
        JumpUtil.go2Activity(this, AddCardActivity.class, extras);
        // Finished after the add-card activity starts, so going back does not return to this
        // check.
        finish();
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // With no controller registered, the exit code is not passed on.
            controller.deal(new BaseEvent(code, this));
        }
    }

    /** query_bind_cards.htm: the account's cards. */
    static class Cards {
        ArrayList<Card> cards;
    }
}
