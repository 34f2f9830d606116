/*
 * Refreshes one RecyclerView adapter on every ON_RESUME of the lifecycle it is added to and
 * ignores all other events. PicLibBaseFragment.addObserver ties it to a screen's view.
 */
package com.netease.ntunisdk.piclib.observer;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Redraws a list each time its screen comes back to the front, since another screen may have
 * changed the selection meanwhile.
 */
public class AdapterRefreshObserver implements LifecycleEventObserver {

    private final RecyclerView.Adapter<?> adapter;

    public AdapterRefreshObserver(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // A full refresh, because which items changed while the screen was away is not known.
            adapter.notifyDataSetChanged();
        }
    }
}
