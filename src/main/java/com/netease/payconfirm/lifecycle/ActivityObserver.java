/*
 * Tracks whether the app is in the foreground by counting activity lifecycle callbacks on one
 * shared instance. register attaches that instance to the application, and static addListener and
 * removeListener maintain a synchronized listener list. Going to the foreground is announced at
 * the first resume. Going to the background is checked 500 ms after a pause and announced only if
 * no activity has resumed since. When the count of created activities falls to zero, every
 * listener is told that the last activity was destroyed.
 */
package com.netease.payconfirm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.payconfirm.widget.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Set true by register and reset to false once the created count falls to zero.
     */
    private static boolean registered = false;

    private ActivityObserver() {
    }

    private static final class InstanceHolder {
        /**
         * Created by the holder class on first use, whether through register or through the
         * listener methods.
         */
        private static ActivityObserver INSTANCE = new ActivityObserver();
    }

    public static void register(final Application application) {
        if (application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(InstanceHolder.INSTANCE);
    }


    /**
     * 状态变化回调
     */
    public interface LifecycleListener {
        /**
         * 回到后台
         */
        void onBackground();

        /**
         * 回到前台
         */
        void onForeground();

        /**
         * 最后一个Activity被销毁
         * @param activity activity
         */
        void onLastActivityDestroyed(Activity activity);
    }


    /**
     * 监听列表
     */
    private List<LifecycleListener> listeners = Collections.synchronizedList(new ArrayList<LifecycleListener>());


    /**
     * 添加监听器
     * @param l LifecycleListener
     */
    public static void addListener(final LifecycleListener l) {
        if (l == null) {
            return;
        }
        // Each listener is kept at most once, so it is never told twice about the same change.
        if (InstanceHolder.INSTANCE.listeners.contains(l)) {
            return;
        }
        InstanceHolder.INSTANCE.listeners.add(l);
    }


    private void dispatchForeground(final boolean inForeground) {
        // A copy is walked, so a listener may remove itself when it is told.
        for (final LifecycleListener listener : new ArrayList<LifecycleListener>(this.listeners)) {
            if (inForeground) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        }
    }


    /**
     * 移除监听器
     * @param l LifecycleListener
     */
    public static void removeListener(final LifecycleListener l) {
        if (l == null) {
            return;
        }
        InstanceHolder.INSTANCE.listeners.remove(l);
    }



    private int resumedCount;
    private int createdCount;
    private boolean isForeground;
    /**
     * Bound to the main looper, so the delayed background check runs on the main thread and reads
     * the counters there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        LogUtil.info("Observer", "onActivityCreated: " + activity.getClass().getSimpleName());
        createdCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // Only the first resume after the background state dispatches; later resumes just raise
        // the count.
        if (!isForeground && resumedCount > 0) {
            isForeground = true;
            LogUtil.info("Observer", "app in foreground");
            dispatchForeground(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        // The delay covers switching between activities. If A pauses (count 1 to 0) and B resumes
        // within 500 ms (0 to 1), the check sees 1 and nothing is dispatched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isForeground && resumedCount == 0) {
                    isForeground = false;
                    LogUtil.info("Observer", "app in background");
                    dispatchForeground(false);
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        LogUtil.info("Observer", "onActivityDestroyed: " + activity.getClass().getSimpleName());
        // createdCount, zero means all activities destroyed
        createdCount--;
        // For example, two created activities bring the count to 2; the second destruction brings
        // it to 0 and notifies the listeners with that activity.
        if (createdCount <= 0) {
            for (final LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
                listener.onLastActivityDestroyed(activity);
            }
            registered = false;
        }
    }
}
