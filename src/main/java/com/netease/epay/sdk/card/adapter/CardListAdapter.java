/*
 * Shows the account's cards as a list where each row reads bank, card kind and last digits, with a
 * check icon on the row whose position equals lastChecked. Rows start from a copy of the
 * constructor's list, and addData appends more rows, optionally dropping the old ones first, then
 * redraws the list.
 */
package com.netease.epay.sdk.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.card.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's cards to choose one from; lastChecked is the chosen row (-1: none).
 */
public class CardListAdapter extends BaseSDKAdapter<Card> {
    /**
     * Index of the row drawn with the chosen icon; every other row gets the unchosen icon.
     * Starting at 0 marks the first row until a caller sets another value.
     */
    public int lastChecked = 0;

    /** folded: more cards follow behind a footer (they come with addData). */
    public CardListAdapter(Context context, List<Card> cards, boolean folded) {
        super(context);
        // Copied into a new list, so later changes to the caller's list do not reach the adapter.
        datas = new ArrayList<>(cards);
    }

    public void addData(List<Card> cards, boolean clear) {
        if (clear) {
            datas.clear();
        }
        datas.addAll(cards);
        // Redraws the list; without this call the list keeps showing the old rows.
        notifyDataSetChanged();
    }

    /** The card of the row, or null. */
    @Override
    public Card getItem(int position) {
        // A position outside the list gives null instead of throwing.
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    public String getCardInfoDesp(Card card) {
        // A cardType of "credit" reads as a credit card, and anything else, null included, reads
        // as a debit card. For example, a credit card with tail 1234 gives the bank name, then
        // 信用卡, then " 尾号1234".
        return card.bankName + ("credit".equals(card.cardType) ? "信用卡" : "储蓄卡") + " 尾号" + card.cardNoTail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one, so a row is inflated only when none
        // can be reused.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.epaysdk_item_card, parent, false);
        ((TextView) view.findViewById(R.id.tv_card)).setText(getCardInfoDesp(getItem(position)));
        ((ImageView) view.findViewById(R.id.iv_check)).setImageResource(position == lastChecked ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        return view;
    }
}
