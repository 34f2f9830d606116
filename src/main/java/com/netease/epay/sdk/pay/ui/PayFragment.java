/*
 * Builds the cashier's pay page inside a dialog-style layout and collects the proof for
 * PayingActivity.pay. Everything shown comes from shared state: PayData's current chooser and
 * amount, DiscountGroupItem and BaseData.hasShortPwd. Picking another way to pay writes
 * PayData.nowPayChooser and asks the activity to show the current pay page again, rather than
 * updating rows in place. With a short password the grid pays on its own; without one, the pay
 * button leads to the SMS page.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONObject;

/**
 * The cashier's pay page: the amount, the discount, the ways to pay (a new card among them) and
 * the proof: the short password, or an SMS code when the account has none.
 */
public class PayFragment extends SdkFragment {
    /** The way to pay: 1 the balance, 2 a card, 5 an online bank. */
    int method;
    private GridPasswordView gpvPwd;

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay, null);
        // Only a Card gives 2; every other chooser starts as 1.
        method = PayData.nowPayChooser instanceof Card ? 2 : 1;
        initView(v);
        gpvPwd = v.findViewById(R.id.et_payshorty_pwd);
        // The grid and the pay button are keyed on the same flag, so only one of them is ever
        // visible.
        gpvPwd.setVisibility(BaseData.hasShortPwd ? View.VISIBLE : View.GONE);
        // Pays as soon as the grid reports it is finished, and pay still checks the length.
        gpvPwd.setOnPasswordChangedListener((isFinished, text) -> {
            if (isFinished) {
                pay();
            }
        });
        v.findViewById(R.id.btn_pay).setVisibility(BaseData.hasShortPwd ? View.GONE : View.VISIBLE);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    /** The parts every pay page has: title, amount, discount, ways to pay, pay button. */
    void initView(View v) {
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setTitle("确认付款");
        titleBar.setBackShow(false);
        titleBar.setCloseListener(view -> ((PayingActivity) getActivity()).back(view));
        ((TextView) v.findViewById(R.id.tv_pay_amount)).setText("¥" + PayData.payAmount().toPlainString());
        TextView tvDiscount = v.findViewById(R.id.tv_discount);
        DiscountGroupItem discount = DiscountGroupItem.getChosen();
        // Shows the chosen discount's title, or the prompt when none is chosen; the row is hidden
        // when there are no discount groups.
        tvDiscount.setText(discount != null ? discount.title : "选择优惠");
        tvDiscount.setVisibility(DiscountGroupItem.getGroupList().isEmpty() ? View.GONE : View.VISIBLE);
        tvDiscount.setOnClickListener(view -> ((PayingActivity) getActivity()).showDiscountDetail());
        LinearLayout llMethods = v.findViewById(R.id.ll_pay_methods);
        // One row per way to pay, in PayingActivity's order; the current chooser is marked by
        // identity, not equality.
        for (IPayChooser chooser : PayingActivity.payMethods()) {
            addMethodRow(llMethods, name(chooser), chooser == PayData.nowPayChooser).setOnClickListener(view -> {
                PayData.nowPayChooser = chooser;
                // A card's discount goes with its card.
                if (discount != null && discount.quickPayId != null && !(chooser instanceof Card && discount.quickPayId.equals(((Card) chooser).bankQuickPayId))) {
                    // Example: a discount tied to quickPayId Q1 stays when the card with
                    // bankQuickPayId Q1 is picked, and is reset with -1 when the balance or
                    // another card is picked.
                    DiscountGroupItem.setDiscountData(-1);
                }
                ((PayingActivity) getActivity()).showCurrentPayFragment();
            });
        }
        // The add-card row is never marked; it opens the card flow instead of changing the
        // chooser.
        addMethodRow(llMethods, "添加银行卡付款", false).setOnClickListener(view -> CardPayActivity.startActivity(getActivity()));
        v.findViewById(R.id.btn_pay).setOnClickListener(view -> pay());
    }

    private static String name(IPayChooser chooser) {
        // The balance shows its amount and a card shows its bank name and tail; any other chooser
        // is cast to an online bank.
        if (chooser instanceof HomeData.Balance) {
            return "余额（¥" + ((HomeData.Balance) chooser).balance + "）";
        }
        if (chooser instanceof Card) {
            return ((Card) chooser).bankName + " 尾号" + ((Card) chooser).cardNoTail;
        }
        return ((HomeData.EbankInfo.Ebank) chooser).bankName + " 网银";
    }

    private TextView addMethodRow(LinearLayout parent, String text, boolean chosen) {
        TextView row = new TextView(parent.getContext());
        int padding = UiUtil.dp2px(parent.getContext(), 12);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? R.drawable.epaysdk_icon_choose : 0, 0);
        parent.addView(row);
        return row;
    }

    /** Pays with the short password once typed, or goes to the SMS code; an online bank does its own. */
    void pay() {
        // Tracked on every call, before any check, so incomplete attempts count too.
        DATrackUtil.trackEvent("payButton", "pay", "pay", null);
        if (method == 5) {
            return;
        }
        if (!BaseData.hasShortPwd) {
            // Without a short password, the proof is an SMS code taken on the VerifySmsFragment
            // page.
            LogicUtil.showFragmentInActivity(VerifySmsFragment.getInstance(), getActivity());
            return;
        }
        String pwd = gpvPwd.getPassWord();
        // Fewer than six characters is ignored.
        if (pwd.length() < 6) {
            return;
        }
        JSONObject item = new JSONObject();
        // Only the encoded password leaves the page, wrapped as shortPwdValidItem.validContent;
        // the encoding uses the top bus from ControllerRouter.
        LogicUtil.jsonPut(item, "validContent", DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        JSONObject proof = new JSONObject();
        LogicUtil.jsonPut(proof, "shortPwdValidItem", item);
        // Cleared before paying, so a retry after a failure starts from an empty grid.
        gpvPwd.clearPassword();
        ((PayingActivity) getActivity()).pay(proof);
    }
}
