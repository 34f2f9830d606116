/*
 * Hosts the add-card pages while paying, starting with PayAddCardFragment. It holds the mode:
 * re-signing the cashier's card or adding a new one. It also keeps the cashier's chooser so that
 * leaving without a card restores it. A card confirmed on the SMS page is broadcast and this
 * screen finishes.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;

/**
 * Adds a card while paying: the banks and the card number, the holder, the SMS code. The card
 * added goes to the cashier (broadcast com.netease.epay.sdk.add.card.suc) and this screen closes.
 */
public class CardPayActivity extends FragmentLayoutActivity {
    /** 8: a card of the account signed again (PayData.nowPayChooser); 0: a new card. */
    private int addCardType;
    /** The way to pay the cashier shows; the add-card pages change PayData.nowPayChooser. */
    private final IPayChooser cashierChooser = PayData.nowPayChooser;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CardPayActivity.class));
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public Fragment getFirstFragment() {
        return new PayAddCardFragment();
    }

    public void setAddCardType(int addCardType) {
        this.addCardType = addCardType;
    }

    public boolean isResignCardPay() {
        // Only type 8 counts as re-signing; the default 0 adds a new card.
        return addCardType == 8;
    }

    /** Left without a card: the cashier's way to pay is the one chosen again. */
    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        // Restores the chooser captured at creation, whatever the exit code.
        PayData.nowPayChooser = cashierChooser;
    }

    public void jumpToOneClickAddCardDetail(SupportAddBank bank) {
        // The bank is handed to the detail helper in its string form.
        new PayCardBankDetailHelper().jumpToCardBankDetail(this, bank.toString());
    }
}
