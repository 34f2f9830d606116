/*
 * The first add-card page, with the card number input and a list of banks below it. initView
 * builds the list and asks the presenter for the banks, and the presenter returns them through
 * showBanks. showBanks keeps the whole answer as JSON for the all-banks and one-step pages,
 * applies the optional filter, fills the list and offers an automatic jump. Subclasses open the
 * pages through the abstract jump methods.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.card.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The first add-card page: the card number, and below it the banks a card is added for (loaded by
 * presenter); a bank goes to jumpToBankPage, the whole list to jumpToRecommendBanks, the banks where
 * a card is added in one step to jumpToOneKeyBanks.
 */
public abstract class AddCardFragment extends AddCardNumberFragment {
    /**
     * Must be set before the view is created, because initView asks it for the banks only once.
     */
    protected IAddCardPresenter presenter;
    protected BankListView lvBanks;
    /**
     * The whole bank answer as JSON, null until showBanks runs. The all-banks and one-step lists
     * both start from it.
     */
    private String bankJson;

    /** Loads the banks and hands them to showBanks. */
    public interface IAddCardPresenter {
        void queryBanks();

        /** Goes on at once to the bank's page when it adds cards in one step; none by default. */
        default void querySupportGateSign(String bankId) {
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Picking a row goes to jumpToBankPage.
        lvBanks = BankListView.addTo(view, this::jumpToBankPage);
        view.findViewById(R.id.tv_all_banks).setOnClickListener(v -> {
            // Until the banks have loaded, a tap does nothing.
            if (bankJson != null) {
                jumpToRecommendBanks(bankJson);
            }
        });
        if (presenter != null) {
            presenter.queryBanks();
        }
    }

    /** The presenter's answer. */
    public void showBanks(SupportAllBank.List banks) {
        // Taken before filtering, so the all-banks page always gets every bank.
        bankJson = SdkGson.getGson().toJson(banks);
        ArrayList<SupportAllBank> list = banks.bankList != null ? banks.bankList : new ArrayList<>();
        if (bankFilter()) {
            // Drops banks with no gate sign url. This edits the answer's own list.
            list.removeIf(bank -> !bank.supportGateSign());
        }
        lvBanks.updateListData(list, true);
        // Called with the list as shown, after the filter.
        autoJumpToFirstBankPage(list);
    }

    /** Goes on at once with a bank of the list; by default the user picks. */
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> bankList) {
    }

    /** Whether only the banks where a card is added in one step are listed. */
    public boolean bankFilter() {
        return false;
    }

    public void jumpToBankPage(SupportAddBank bank) {
        // Only logs the pick with the bank id; subclasses go on to the bank's page.
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", null, "bankItem", "click", Collections.singletonMap("bankId", bank.bankId));
    }

    protected abstract void jumpToRecommendBanks(String bankJson);

    /** Opens the list of the banks where a card is added in one step at the bank's page. */
    protected abstract void jumpToOneKeyBanks(String bankJson);

    /** The head of the page (with tvUpgradeTip). */
    public View getHeaderView() {
        return rootView;
    }

    /** The banks of the list where a card is added in one step, once loaded. */
    public void jumpToOneKeyAddCardBankList() {
        // Does nothing until the banks have loaded.
        if (bankJson != null) {
            SupportAllBank.List oneKey = new SupportAllBank.List();
            // Parses a fresh list from the JSON, so removing banks below leaves the shown list as
            // it is.
            oneKey.bankList = BankListView.parse(bankJson);
            oneKey.bankList.removeIf(bank -> !bank.supportGateSign());
            jumpToOneKeyBanks(SdkGson.getGson().toJson(oneKey));
        }
    }

    /** Rows of banks; a row picked goes to the listener. */
    public static class BankListView extends LinearLayout {
        private final Consumer<SupportAddBank> listener;

        public BankListView(Context context, Consumer<SupportAddBank> listener) {
            super(context);
            setOrientation(VERTICAL);
            this.listener = listener;
        }

        /** A list added to the page's ll_banks. */
        public static BankListView addTo(View page, Consumer<SupportAddBank> listener) {
            BankListView list = new BankListView(page.getContext(), listener);
            ViewGroup banks = page.findViewById(R.id.ll_banks);
            banks.addView(list);
            banks.setVisibility(View.VISIBLE);
            return list;
        }

        public void updateListData(List<? extends SupportAddBank> banks, boolean clear) {
            if (clear) {
                // With clear false, the new rows are added after the ones already there.
                removeAllViews();
            }
            int padding = UiUtil.dp2px(getContext(), 14);
            for (SupportAddBank bank : banks) {
                TextView row = new TextView(getContext());
                // A card to sign again shows the bank name, its tail number and a re-sign mark. A
                // plain bank shows only its name.
                row.setText(bank.isRecommendCard() ? bank.bankName + " 尾号" + bank.recommendCard.cardNoTail + "（重新签约）" : bank.bankName);
                row.setPadding(padding, padding, padding, padding);
                // Hands the picked bank itself to the listener.
                row.setOnClickListener(v -> listener.accept(bank));
                addView(row);
            }
        }

        /** The banks of a bank list's json. */
        public static ArrayList<SupportAllBank> parse(String json) {
            SupportAllBank.List list = SdkGson.getGson().fromJson(json, SupportAllBank.List.class);
            // Null JSON or an answer without bankList gives an empty list, which callers can then
            // edit.
            return list != null && list.bankList != null ? list.bankList : new ArrayList<>();
        }
    }
}
