/*
 * Page where the user picks a card and types an amount for a deposit or withdrawal. The card list
 * and selected index are statics (Card.cardsToSelect and DepositWithdrawController.lastCheckIndex)
 * that DepositWithdrawHomeRequest fills before this page opens. The chooser writes the index back,
 * so the presenters later send that card. next checks the amount, stores it in
 * BaseData.orderAmount for PayFragPresenter, and shows the proof fragment that verifyMethod
 * selects. Leaving through back ends the dw flow as a user abort.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The deposit or withdraw page (extras balance, verifyMethod): the card, the amount, then the
 * page that proves it (short password, long password or SMS). A deposit also takes phone and fuel
 * cards. Started again with finishSelf, it closes.
 */
public class DepositWithdrawActivity extends SdkActivity {
    private TextView tvCard;
    private EditText etAmount;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The check runs before setContentView, so a start that carries finishSelf never builds
        // the page.
        if (getIntent().getBooleanExtra("finishSelf", false)) {
            finish();
            return;
        }
        setContentView(R.layout.epaysdk_actv_deposit_withdraw);
        // Any biz other than BIZ_DEPOSIT gets the withdraw title and hides the phone and fuel card
        // entry.
        boolean deposit = CoreData.biz == BizType.BIZ_DEPOSIT;
        ((ActivityTitleBar) findViewById(R.id.atb)).setTitle(deposit ? "充值" : "提现");
        ((TextView) findViewById(R.id.tv_balance)).setText("余额 " + getIntent().getStringExtra("balance") + "元");
        tvCard = findViewById(R.id.tv_card);
        tvCard.setOnClickListener(v -> chooseCard());
        // Shows the card at the index the home request chose; the card list must already be
        // loaded.
        showCard();
        etAmount = findViewById(R.id.et_amount);
        View btnNext = findViewById(R.id.btn_next);
        // The button's state follows the amount field through EditBindButtonUtil.
        new EditBindButtonUtil(btnNext).addEditText(etAmount);
        btnNext.setOnClickListener(v -> next());
        View tvRechargeCard = findViewById(R.id.tv_recharge_card);
        tvRechargeCard.setVisibility(deposit ? View.VISIBLE : View.GONE);
        tvRechargeCard.setOnClickListener(v -> startActivity(new Intent(this, DepositPhoneOilCardActivity.class)));
    }

    private void showCard() {
        int index = DepositWithdrawController.lastCheckIndex;
        tvCard.setText(Card.getSelectedCardBankName(index) + " " + Card.getSelectedCardType(index) + " " + Card.getSelectedCardTail(index));
    }

    private void chooseCard() {
        List<String> names = new ArrayList<>();
        // One row per card, in list order, so a row's position equals its index in cardsToSelect.
        for (int i = 0; i < Card.cardsToSelect.size(); i++) {
            names.add(Card.getSelectedCardBankName(i) + " " + Card.getSelectedCardTail(i));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        CustomActionSheet sheet = new CustomActionSheet(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The SMS and pay presenters read this static index later, so the choice reaches them
            // without being passed along.
            DepositWithdrawController.lastCheckIndex = position;
            showCard();
            sheet.dismiss();
        });
        sheet.show(list);
    }

    private void next() {
        BigDecimal amount;
        try {
            // Empty or non-numeric text throws NumberFormatException and is treated as zero, which
            // the check below rejects.
            amount = new BigDecimal(etAmount.getText().toString());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        // Examples: 0 and -5 fail on the sign, and 12.345 fails on scale 3. 12.30 and 100 pass,
        // and so does 1E+2 (scale -2), which is sent as 100.
        if (amount.signum() <= 0 || amount.scale() > 2) {
            ToastUtil.show(this, "请输入正确的金额");
            return;
        }
        // Kept in a static for the next step: PayFragPresenter reads it when the request goes out.
        BaseData.orderAmount = amount;
        String verifyMethod = getIntent().getStringExtra("verifyMethod");
        // shortPwd and longPwd pick the password pages. Any other value, null included, falls
        // through to the SMS page.
        SdkFragment page = "shortPwd".equals(verifyMethod) ? PayShortyFragment.getInstance()
                : "longPwd".equals(verifyMethod) ? PayPwdFragment.getInstance() : PaySmsFragment.getInstance();
        LogicUtil.showFragmentInActivity(page, this);
    }

    @Override
    public void back(View view) {
        // With the dw flow running, back ends it through deal, which finishes this page and
        // reports USER_ABORT. Without that flow, the base back handling runs.
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.back(view);
        }
    }
}
