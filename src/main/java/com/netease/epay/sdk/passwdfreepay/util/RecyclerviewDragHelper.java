/*
 * Attaches an ItemTouchHelper to a RecyclerView that allows up and down drags and no swipes. Each
 * move is passed to the adapter as two adapter positions, so the adapter must implement
 * OnItemMoveListener. Returning true tells the helper the move was made.
 */
package com.netease.epay.sdk.passwdfreepay.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the rows of a list be dragged up and down; its adapter (an OnItemMoveListener) moves them.
 */
public class RecyclerviewDragHelper {

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    public static ItemTouchHelper attachNewHelper(RecyclerView recyclerView) {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                ((OnItemMoveListener) rv.getAdapter()).onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            // Swipe flags are 0, so this is never needed and is left empty.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        helper.attachToRecyclerView(recyclerView);
        return helper;
    }
}
