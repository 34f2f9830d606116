/*
 * Shows the ways to pay as numbered rows in a RecyclerView and keeps its own copy of their order.
 * A drag reported through onItemMove reorders the copy, rebinds the rows whose numbers changed and
 * sends a fresh copy of the new order to the OnPaySequenceAction. The action is also given the
 * starting order from the constructor.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.util.RecyclerviewDragHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ways to pay in their order, one row each; a row dragged to another place changes the order.
 */
public class PaySequenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerviewDragHelper.OnItemMoveListener {
    private final List<DefaultPaySequence> sequence;
    private final PaySequenceFragment.OnPaySequenceAction action;

    public PaySequenceAdapter(List<DefaultPaySequence> sequence, PaySequenceFragment.OnPaySequenceAction action) {
        // The list is copied so drags never reorder the caller's list, and collectPaySequence
        // hands out a new copy every time.
        this.sequence = new ArrayList<>(sequence);
        this.action = action;
        if (action != null) {
            action.setInitSequence(collectPaySequence());
        }
    }

    public List<DefaultPaySequence> collectPaySequence() {
        return new ArrayList<>(sequence);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = UiUtil.dp2px(parent.getContext(), 16);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((position + 1) + ". " + sequence.get(position).name);
    }

    @Override
    public int getItemCount() {
        return sequence.size();
    }

    @Override
    public void onItemMove(int from, int to) {
        // Two positions are swapped. A drag from 2 to 1 exchanges those rows, and the range
        // starting at 1 with count 2 is rebound, so both rows show their new numbers.
        Collections.swap(sequence, from, to);
        notifyItemMoved(from, to);
        notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
        if (action != null) {
            action.onPaySequenceChanged(collectPaySequence());
        }
    }
}
