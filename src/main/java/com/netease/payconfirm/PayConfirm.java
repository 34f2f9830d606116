/*
 * Wires the host into the EventManager singleton by writing its fields directly, and maps
 * ActivityObserver's lifecycle reports onto them; showNextEvent only forwards the call.
 */
package com.netease.payconfirm;

import android.app.Activity;

import com.netease.payconfirm.lifecycle.ActivityObserver;

/**
 * The host's entry to the pay confirmation: hands EventManager the host's activity and callback,
 * enables it, and keeps its inBackground in step with ActivityObserver. Call init once, from the
 * host's main activity, before it resumes.
 */
public final class PayConfirm implements ActivityObserver.LifecycleListener {
    /**
     * One shared instance, so every init adds the same listener object.
     */
    private static final PayConfirm LISTENER = new PayConfirm();

    private PayConfirm() {
    }

    public static void init(final Activity activity, final ConfirmCallback callback) {
        final EventManager manager = EventManager.getInstance();
        // A later init replaces the earlier activity and callback.
        manager.activity = activity;
        manager.callback = callback;
        manager.enabled = true;
        ActivityObserver.register(activity.getApplication());
        ActivityObserver.addListener(LISTENER);
    }

    /**
     * Shows the next queued event; in notify-game mode the game calls this when it is ready.
     */
    public static void showNextEvent() {
        EventManager.getInstance().showNextEvent();
    }

    @Override
    public void onBackground() {
        // The flag only mirrors ActivityObserver's report; onForeground clears it again.
        EventManager.getInstance().inBackground = true;
    }

    @Override
    public void onForeground() {
        EventManager.getInstance().inBackground = false;
    }

    @Override
    public void onLastActivityDestroyed(final Activity activity) {
        final EventManager manager = EventManager.getInstance();
        // Registered after the main activity's creation, ActivityObserver counts one short and
        // reports the end of any other page too; only the activity given to init turns this off.
        if (activity != manager.activity) {
            return;
        }
        // Dropping the reference lets the destroyed activity be collected, and the manager stays
        // disabled until init runs again.
        manager.activity = null;
        manager.enabled = false;
    }
}
