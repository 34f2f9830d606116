/*
 * The page where the user types the card number, for AddCardFragment and AddCard1Fragment.
 * initView sets the texts, ties the next button to the input and sends the number without spaces
 * to firstPresenter. It also shows the scan button only when the card scanner is supported, and
 * the order amount unless a subclass turns it off. The other public methods let a presenter update
 * the page later.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * A page where the card number is typed (AddCardFragment, AddCard1Fragment): the number typed goes
 * to firstPresenter.
 */
public abstract class AddCardNumberFragment extends FullSdkFragment {
    protected IFirstPresenter firstPresenter;
    protected ContentWithSpaceEditText etCardNumber;

    /** Takes the card number typed. */
    public interface IFirstPresenter {
        void nextClick(String cardNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_addcard_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses extend initView, so their setup runs once the view exists.
        initView(view);
    }

    public void initView(View view) {
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle("添加银行卡");
        ((TextView) view.findViewById(R.id.tv_top_guide)).setText(getTopGuideContent());
        etCardNumber = view.findViewById(R.id.et_card_number);
        Button btnNext = view.findViewById(R.id.btn_next);
        // btnNext is tied to etCardNumber through EditBindButtonUtil.
        new EditBindButtonUtil(btnNext).addEditText(etCardNumber);
        btnNext.setOnClickListener(v -> {
            if (firstPresenter != null) {
                // Passes the number without its grouping spaces. Without a presenter, a tap does
                // nothing.
                firstPresenter.nextClick(etCardNumber.getTextWithoutSpace());
            }
        });
        updateScanViewVisible(view.findViewById(R.id.iv_scan));
        // The amount shows only when the subclass allows it and an order amount is set.
        if (!cannotShowOrderAmount() && BaseData.orderAmount != null) {
            TextView tvAmount = view.findViewById(R.id.tv_order_amount);
            tvAmount.setText("支付金额 ¥" + BaseData.orderAmount.toPlainString());
            tvAmount.setVisibility(View.VISIBLE);
        }
    }

    /** A card of the account signed again: its number must end with tail. */
    public void setReSignCard(String tail, boolean complete) {
        ((TextView) findV(R.id.tv_top_guide)).setText("请输入尾号" + tail + "的银行卡卡号" + (complete ? "" : "，并补全银行卡信息"));
    }

    /** The bank and type of the card. */
    public void showCardInfo(String info) {
        // Shown as the input's hint, so it is visible only while the input is empty.
        etCardNumber.setHint(info);
    }

    public void showPrefillMobilePhone(String mobile) {
        TextView tip = (TextView) findV(R.id.tvUpgradeTip);
        // Shown in tvUpgradeTip, which stays hidden until this is called.
        tip.setText("银行预留手机号 " + mobile);
        tip.setVisibility(View.VISIBLE);
    }

    public void setButtonEnable(boolean enable) {
        // Lets a presenter turn the next button off or on, for example while a request runs.
        findV(R.id.btn_next).setEnabled(enable);
    }

    protected String getTopGuideContent() {
        return "请输入本人的银行卡号";
    }

    /** The card scanner's button shows only where a scanner is bundled. */
    public void updateScanViewVisible(View scanView) {
        // Asks ControllerRouter whether card scanning is supported.
        scanView.setVisibility(ControllerRouter.isSupportBankOcr() ? View.VISIBLE : View.GONE);
    }

    /** Whether the page leaves out the amount of the order being paid. */
    protected boolean cannotShowOrderAmount() {
        return false;
    }
}
