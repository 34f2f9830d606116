/*
 * Gives the library's screens a common base that binds observers to the view's lifecycle rather
 * than the fragment's.
 */
package com.netease.ntunisdk.piclib.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

/**
 * Base of the library's screens.
 */
public abstract class PicLibBaseFragment extends Fragment {

    /**
     * Ties observer to the life of this screen's view.
     */
    protected void addObserver(LifecycleObserver observer) {
        // getViewLifecycleOwner throws outside onCreateView to onDestroyView, so call this only
        // while the view exists.
        getViewLifecycleOwner().getLifecycle().addObserver(observer);
    }
}
