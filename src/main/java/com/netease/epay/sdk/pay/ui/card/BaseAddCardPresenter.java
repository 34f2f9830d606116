/*
 * Sends the holder step of adding a card while paying. requestSupportBindPay gathers the holder
 * fields from the subclass and builds the SMS page's arguments from them. It signs the card with
 * those arguments, adds the returned chargeId, and opens the SMS page. Both results are tracked.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter.SignCard;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import java.util.Collections;
import java.util.Map;

/**
 * The holder step of adding a card while paying: the card is signed (sign_card.htm, a code goes
 * to the bank phone), then the SMS page. A phone kept as prefilled is sent as its prefill type.
 */
public abstract class BaseAddCardPresenter<T> {
    protected T host;
    protected SdkActivity actv;
    protected boolean isCreditCard;
    protected String cardNum;
    protected String bankId;
    protected String accountName;
    protected String creditExpire;
    /**
     * Null means there was no prefill, so the phone is sent as typed with no prefill type.
     */
    protected PrefillMobilePhone prefillMobilePhone;

    protected abstract String getCardAccountName();

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract void trackData(Map<String, String> data);

    protected void requestSupportBindPay(String bankId) {
        String mobile = getMobilePhone();
        // Counts as prefilled only when the typed phone equals the prefilled one; a user who edits
        // the number sends no phone type or prefill quickPayId.
        boolean prefilled = prefillMobilePhone != null && TextUtils.equals(mobile, prefillMobilePhone.mobilePhone);
        // Re-signing sends the cashier card's quickPayId. A new card, or a chooser that is not a
        // card, sends null.
        String reSignQuickPayId = actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay() && PayData.nowPayChooser instanceof Card
                ? ((Card) PayData.nowPayChooser).bankQuickPayId : null;
        // Uses the bankId passed in, not the field. The same bundle builds the request and becomes
        // the SMS page's arguments, so a resend there can rebuild the request.
        Bundle args = OnlyAddCard3Fragment.newInstance(2, bankId, cardNum, mobile, getCertNo(), getCardAccountName(), creditExpire, getCVV2(),
                reSignQuickPayId, null, null, false, prefilled ? prefillMobilePhone.phoneType : null, prefilled ? prefillMobilePhone.quickPayId : null).getArguments();
        HttpClient.startRequest("sign_card.htm", OnlyAddCard3SmsPresenter.signJson(args), false, actv, new NetCallback<SignCard>() {
            @Override
            public void success(FragmentActivity activity, SignCard signCard) {
                trackData(Collections.singletonMap("result", "success"));
                // Added before the SMS page opens, because its presenter reads addcard_chargeId to
                // confirm the code.
                args.putString("addcard_chargeId", signCard.chargeId);
                ((FragmentLayoutActivity) activity).setContentFragment(PayAddCard3Fragment.newInstance(args));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The failure's retcode is tracked before the default failure handling runs.
                trackData(Collections.singletonMap("result", response.retcode));
                super.onUnhandledFail(activity, response);
            }
        });
    }
}
