/*
 * Holds one shared registry of live SDK screens in the order they were added. Callers can find the
 * top screen, count the screens of a class, finish the screens above a target, or finish all
 * screens except those of kept classes. Every method synchronizes on the single instance, so the
 * list and the kept set are read and changed under one lock.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's open screens, oldest first (each SdkActivity adds itself while it lives).
 */
public class FrameworkActivityManager {
    private static final FrameworkActivityManager INSTANCE = new FrameworkActivityManager();
    private final List<Activity> activities = new ArrayList<>();
    /** Screen classes that stay open when the SDK ends a business (the wallet's own screens). */
    private final Set<Class<?>> keptClasses = new HashSet<>();

    public static FrameworkActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        // The last screen added counts as the current one; the result is null when no screen is
        // registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean isExistTargetClass(Class<?> target) {
        return sizeOfActivity(target) > 0;
    }

    public synchronized int sizeOfActivity(Class<?> target) {
        int n = 0;
        for (Activity a : activities) {
            // Matches the exact class only, so a subclass of target is not counted.
            if (a.getClass() == target) {
                n++;
            }
        }
        return n;
    }

    /** Finishes the screens above the latest screen of the target class. */
    public synchronized void popAndFinishAboveTargetClass(Class<?> target) {
        // Walks down from the top and stops at the first screen of exactly target: with [A, B, C,
        // D] and target B, D and C are finished. If no screen matches, every screen is finished.
        // Screens are finished here but not removed from the list.
        for (int i = activities.size() - 1; i >= 0 && activities.get(i).getClass() != target; i--) {
            activities.get(i).finish();
        }
    }

    public synchronized void setTempKeepActivityClass(Activity activity) {
        // Keeping works per class, so every open screen of that class survives finishAll, not just
        // this one.
        keptClasses.add(activity.getClass());
    }

    public synchronized void removeTempKeepActivityClass(Activity activity) {
        keptClasses.remove(activity.getClass());
    }

    /** Finishes every screen but the kept ones; returns whether one is kept. */
    public synchronized boolean finishAll() {
        boolean kept = false;
        // Iterates over a copy so the list can change while screens are being finished.
        for (Activity a : new ArrayList<>(activities)) {
            if (keptClasses.contains(a.getClass())) {
                kept = true;
            } else {
                a.finish();
            }
        }
        return kept;
    }
}
