/*
 * Second step of adding a card: collects the remaining card details and chooses how the form is
 * built. onCreate picks a second-step presenter from the host activity's AddCardConfig and from
 * any recommended re-sign card held by the "card" controller. onViewCreated then sets the CVV2 and
 * validity-period flags, either from gate info the presenter already holds or from a per-bank
 * network request, and has the presenter rebuild the view. Clicks, expiry edits and the mobile
 * prefill are handed on to that presenter, so every call checks first that one was created.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.ResignCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardSecondPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import org.json.JSONObject;

public class OnlyAddCard2Fragment extends AddCard2Fragment {

    /**
     * Created in onCreate and left null when the activity supplies no config; every later use
     * checks for null first.
     */
    private OnlyAddCardSecondPresenter presenter;
    /**
     * Filled only when the host activity implements ICardConfigMade; while it is null, onCreate
     * creates no presenter.
     */
    private AddCardConfig config = null;

    /**
     * Copies the sign agreements and the CVV2 and period flags into the inherited fields, then
     * rebuilds the view. The rebuild is skipped when the fragment is detached, because this also
     * runs from a network callback that may arrive late. A null bankInfo changes nothing and skips
     * the rebuild.
     */
    private void initCvv2Info(BankPayGateInfo bankInfo) {
        if (bankInfo == null) {
            return;
        }
        defaultSignAgreementInfos = bankInfo.signAgreementInfos;
        // Without payGateInfo the agreements are still replaced, but isNeedCvv2 and showPeriod
        // keep their previous values.
        if (bankInfo.payGateInfo != null) {
            isNeedCvv2 = bankInfo.payGateInfo.isNeedCvv2;
            showPeriod = bankInfo.payGateInfo.showPeriod;
        }

        if (isAdded()) {
            if(presenter != null){
                presenter.initView();
            }
        }
    }

    /**
     * The bank id is stored under "addcard_bank_id", which onViewCreated reads back when it must
     * fetch gate info.
     */
    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNumber, String accountName,
                                               String mobile, PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addcard_is_credit", isCredit);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_account_name", accountName);
        bundle.putString("addcard_mobile_phone", mobile);
        bundle.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        bundle.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        OnlyAddCard2Fragment fragment = new OnlyAddCard2Fragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    protected void doneClick() {
        // The base handling runs first; with no presenter the user gets an error toast and code
        // EP0404_P is reported.
        super.doneClick();
        if(presenter != null){
            presenter.doneClick();
        }else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0404_P");
        }
    }

    //按银行拉取BankPayGateInfo，以确定是否需要cvv2及有效期
    public void getCvv2Info(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            if(presenter != null){
                presenter.initView();
            }
            return;
        }
        // Request body: the shared card JSON plus "payGateInfo": {"bankId": bankId}.
        JSONObject jsonObjForCard = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject cardjsonObj = new JSONObject();
        LogicUtil.jsonPut(cardjsonObj, "bankId", bankId);
        LogicUtil.jsonPut(jsonObjForCard, "payGateInfo", cardjsonObj);

        HttpClient.startRequest("get_payGate_info_by_bank.htm", jsonObjForCard, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse oResponse) {
                // On failure the form defaults to asking for CVV2. The view is rebuilt only if the
                // fragment is still attached.
                isNeedCvv2 = true;
                if (isAdded()) {
                    if(presenter != null){
                        presenter.initView();
                    }
                }
                return false;
            }

            @Override
            public void success(final FragmentActivity act, BankPayGateInfo bankInfo) {
                // Goes through initCvv2Info, which handles a null result and a detached fragment.
                initCvv2Info(bankInfo);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Any other activity type leaves config null.
        if(activity instanceof ICardConfigMade){
            config = ((ICardConfigMade)activity).getConfig();
        }
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");

        if (config != null) {
            // A recommended re-sign card on the controller wins over config.type. Then type 4 and
            // type 8 get their own presenters, and any other type gets the default. For example,
            // type 8 with a recommended card uses the two-argument ResignCardSecondPresenter, and
            // type 8 without one uses the one-argument constructor.
            if(controller != null && controller.recommendReSignCard != null){
                presenter = new ResignCardSecondPresenter(this,controller.recommendReSignCard);
            }else if (config.type == 4) {
                //升级限额补充信息 同此页面
                presenter = new UpgradeIdentityAddCardSecondPresenter(this);
            } else if (config.type == 8){
                presenter = new ResignCardSecondPresenter(this);
            } else{
                presenter = new OnlyAddCardSecondPresenter(this);
            }
        }else{
            // With no config there is no presenter; event FC0503 is sent to the controller so it
            // can end the flow.
            if (controller != null){
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        // 获取cvv2
        Bundle arg = getArguments();
        // Gate info the presenter already holds is reused, so no request is made; otherwise it is
        // fetched by the bank id from the arguments.
        if(arg != null){
            if(presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            }else {
                getCvv2Info(getArguments().getString("addcard_bank_id"));
            }
        }
        // When the presenter has no typed mobile number it fetches a prefill; otherwise the typed
        // number is shown.
        if(presenter != null ){
            if(TextUtils.isEmpty(presenter.getInputMobilePhone())){
                presenter.getPrefillMobilePhone();
            }else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }

    }

    @Override
    protected void updateCreditExpire(String creditExpire){
        // The expiry is dropped when there is no presenter.
        if(presenter != null){
            presenter.updateCreditExpire(creditExpire);
        }
    }
}
