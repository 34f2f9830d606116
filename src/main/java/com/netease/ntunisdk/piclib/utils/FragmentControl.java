/*
 * Manages a stack of screens in one container and mirrors the FragmentManager's contents in its
 * own list. addFragment builds a screen by class name through the fragment factory, hides the
 * current top and caps it at STARTED, then adds the new one on top. removeFragment removes the top
 * and shows and resumes the screen beneath it. getSize lets callers tell when the stack is empty,
 * and clear empties only the list.
 */
package com.netease.ntunisdk.piclib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.LinkedList;

/**
 * Keeps the library's screens as a stack in one container: the top one is shown and resumed, the
 * ones beneath it are hidden and paused.
 */
public class FragmentControl {

    private static final String TAG = "FragmentControl";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final LinkedList<Fragment> fragments = new LinkedList<>();

    public FragmentControl(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Shows a new screen of the given class on top. Returns false when it cannot be made.
     */
    public boolean addFragment(String className) {
        try {
            // A failure here, such as an unknown class name, goes to the catch and returns false
            // before anything is committed or pushed.
            Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClass().getClassLoader(), className);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment top = fragments.peekLast();
            if (top != null) {
                // Capping at STARTED pauses the screen while its view stays alive, so it needs no
                // rebuild when it returns to the top.
                transaction.hide(top).setMaxLifecycle(top, Lifecycle.State.STARTED);
            }
            // commit runs asynchronously, but the list is updated at once; if commit throws, the
            // screen is not pushed and false is returned.
            transaction.add(containerId, fragment).commit();
            fragments.add(fragment);
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "addFragment " + className + " -> e: " + e.getMessage());
            return false;
        }
    }

    /**
     * Takes the top screen away; the one beneath comes back.
     */
    public void removeFragment() {
        Fragment top = fragments.pollLast();
        // An empty stack needs no transaction.
        if (top == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().remove(top);
        Fragment below = fragments.peekLast();
        if (below != null) {
            // Restoring RESUMED undoes the STARTED cap that addFragment put on this screen.
            transaction.show(below).setMaxLifecycle(below, Lifecycle.State.RESUMED);
        }
        transaction.commit();
    }

    public int getSize() {
        return fragments.size();
    }

    public void clear() {
        // Fragments already added stay in the FragmentManager; only this list forgets them.
        fragments.clear();
    }
}
