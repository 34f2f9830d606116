/*
 * First step of adding a card that also handles re-signing: when PayData.nowPayChooser holds a
 * Card at construction, that card drives the page. After the view is set up, the card's tail and
 * bank info are shown, fetching identity info first if it is not cached. The phone is then
 * prefilled from the card or from the server. A typed card number must end with the card's tail,
 * and a complete card skips the card-bin lookup and sends its quick-pay id with the card-info
 * query.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * presenter 填写卡号界面(含重签)
 */
public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    private Card reSignCard;
    private AddCard1Fragment host;

    public ReSignCardFirstPresenter(AddCard1Fragment fragment) {
        super(fragment);
        this.host = fragment;
        // Read only once here; a later change to nowPayChooser does not affect this presenter, and
        // without a Card the class behaves like its parent.
        if (PayData.nowPayChooser instanceof Card) {
            reSignCard = (Card) PayData.nowPayChooser;
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
            // 如果已经拿到用户身份信息
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
            } else {
                // 尚未获取到身份信息，先请求再展示
                JSONObject params = new JsonBuilder().addBizType().build();
                HttpClient.startRequest("get_identity_info.htm",
                        params, false, actv, new NetCallback<IdentityData>() {
                            @Override
                            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                                // A failed request still shows the card info, only without
                                // refreshed identity.
                                showCardTypeIfReSign();
                            }

                            @Override
                            public void success(FragmentActivity activity, IdentityData identityData) {
                                // Only a reply that carries identity info replaces the cache, so
                                // an empty reply keeps any earlier value.
                                if (identityData != null && identityData.identityInfo != null) {
                                    BaseData.identityInfo = identityData.identityInfo;
                                }
                                showCardTypeIfReSign();
                            }
                        });
            }
        }

    }


    // 重签时用待重签卡的银行信息展示卡信息，并预填手机号
    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            // Builds the selected-bank info from the re-sign card itself rather than from a
            // card-bin lookup.
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;
            showCardInfo();
            // The phone is prefilled only for an identified user. With a prefill object, the phone
            // comes from the card with type QuickPay; otherwise getPrefillMobilePhone is called.
            if(isIdentified()){
                if(this.prefillMobilePhone != null && reSignCard != null){
                    this.prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                    this.prefillMobilePhone.phoneType = "QuickPay";
                    this.prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                }else{
                    getPrefillMobilePhone();
                }
            }
        }
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject params = super.makeQueryCardInfoRequest(cardNo);
        // 待重签卡信息完整时上传其快捷支付 id
        if (reSignCard != null && reSignCard.cardComplete()) {
            // Only complete cards add prefillQuickPayId; for incomplete cards the parent's request
            // goes out unchanged.
            LogicUtil.jsonPut(params, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return params;
    }

    @Override
    public void nextClick(String cardInput) {
        // 待重签时，验证用户输入的卡号是否符合再次识别出来的卡号，如果不符合则不允许跳下一页
        String recognise = reSignCard != null ? reSignCard.cardNoTail : null;
        // Example: tail 1234 lets 6222001234 pass and blocks 6222005678 with a warning that names
        // 1234.
        if (recognise != null && !cardInput.endsWith(recognise)) {
            if (host != null && host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
                OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming,
                        recognise)).show(host.getFragmentManager(), "OnlyMessageFragment");
                // The button is re-enabled so the user can correct the number; with no usable
                // fragment manager, the click is simply dropped.
                host.setButtonEnable(true);
            }
            return;
        }
        super.nextClick(cardInput);
    }

    @Override
    public void queryCardBin(String cardNo) {
        // Complete re-sign cards return before any card-bin query is made; other cards fall
        // through to the parent.
        if (reSignCard != null && reSignCard.cardComplete()) {
            return; // 卡信息完整的待重签卡不查询卡 bin
        }
        super.queryCardBin(cardNo);
    }
}
