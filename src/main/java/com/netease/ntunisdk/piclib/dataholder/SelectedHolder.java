/*
 * Keeps the ordered selection and tells observers about changes through LiveData. Picking an
 * entity appends and numbers it, and removing one renumbers everything after it. places remembers,
 * for each entity, every adapter and position where it is drawn, along with that adapter's data
 * tag at the time. refresh notifies only the positions whose adapter still has the same tag and
 * holds the position in range. The grid also calls addAdapter while binding, so these records
 * follow scrolling and bucket changes.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The selection, in the order of picking, as LiveData: each selected entity keeps its place in
 * selectedIndex (1..n). It also knows where the lists show each selected entity, so that a change
 * redraws just those items.
 */
public class SelectedHolder extends LiveData<List<MediaInfoEntity>> {

    public enum SelectedEntityState {
        /**
         * The adapter shows the entity at the given position.
         */
        UPDATE,
        /**
         * The adapter adds the entity (when it lacks it) and gives its position.
         */
        ADD
    }

    /**
     * The same list object as the LiveData value, so setValue posts this object again and
     * observers see changes made to it in place.
     */
    public final List<MediaInfoEntity> selectedList;
    private final int maxNum;
    /**
     * Per entity: each adapter showing it, with its position there and the data tag it had then.
     */
    private final Map<MediaInfoEntity, Map<SelNumBaseAdapter, Pair<Integer, String>>> places = new IdentityHashMap<>();

    public SelectedHolder(int maxNum) {
        super(new ArrayList<>());
        selectedList = getValue();
        this.maxNum = maxNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * Adds entity at the end of the selection. Returns false when the selection is full.
     */
    public boolean addEntity(MediaInfoEntity entity, SelNumBaseAdapter adapter, int position, String tag, SelectedEntityState state) {
        // An entity that is already selected is not added again, but its adapter record is still
        // updated.
        if (!selectedList.contains(entity)) {
            // Example: with maxNum 9 and nine picked, a tenth returns false and records nothing.
            if (selectedList.size() >= maxNum) {
                return false;
            }
            selectedList.add(entity);
            // Numbering starts at 1: the first pick gets 1.
            entity.selectedIndex = selectedList.size();
        }
        addAdapter(entity, adapter, position, tag, state, true);
        // LiveData requires setValue to run on the main thread.
        setValue(selectedList);
        return true;
    }

    /**
     * Records that adapter shows entity; refresh redraws it there now.
     */
    public void addAdapter(MediaInfoEntity entity, SelNumBaseAdapter adapter, int position, String tag, SelectedEntityState state, boolean refresh) {
        if (adapter == null) {
            return;
        }
        if (state == SelectedEntityState.ADD) {
            // May be -1 from an adapter that doesn't add items; refresh then skips that position.
            position = adapter.addItem(entity);
        }
        Map<SelNumBaseAdapter, Pair<Integer, String>> shown = places.get(entity);
        if (shown == null) {
            shown = new IdentityHashMap<>();
            places.put(entity, shown);
        }
        shown.put(adapter, new Pair<>(position, tag));
        if (refresh) {
            refresh(entity);
        }
    }

    /**
     * Takes entity out of the selection; the ones after it move up a place.
     */
    public void removeEntity(MediaInfoEntity entity) {
        int index = selectedList.indexOf(entity);
        if (index < 0) {
            return;
        }
        selectedList.remove(index);
        // The removed entity is cleared and redrawn before its records are dropped, so its mark
        // disappears.
        entity.selectedIndex = 0;
        refresh(entity);
        places.remove(entity);
        // Example: in [A, B, C], removing B at index 1 leaves C at index 1 with selectedIndex 2,
        // and C's cells are redrawn.
        for (int i = index; i < selectedList.size(); i++) {
            selectedList.get(i).selectedIndex = i + 1;
            refresh(selectedList.get(i));
        }
        setValue(selectedList);
    }

    private void refresh(MediaInfoEntity entity) {
        Map<SelNumBaseAdapter, Pair<Integer, String>> shown = places.get(entity);
        if (shown == null) {
            return;
        }
        for (Map.Entry<SelNumBaseAdapter, Pair<Integer, String>> place : shown.entrySet()) {
            SelNumBaseAdapter adapter = place.getKey();
            int position = place.getValue().first;
            // A list that shows other data now has other items at that position.
            if (position >= 0 && position < adapter.getItemCount()
                    && String.valueOf(place.getValue().second).equals(String.valueOf(adapter.getCurrentDataTag()))) {
                // Because of String.valueOf above, two null tags match as "null"; an out-of-range
                // or -1 position is never notified.
                adapter.notifyItemChanged(position);
            }
        }
    }
}
