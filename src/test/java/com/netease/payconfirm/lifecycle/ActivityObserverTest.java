/*
 * Checks under Robolectric that ActivityObserver reports an app's lifecycle to its listeners in
 * order. It expects a foreground report when the first activity is set up, and a background report
 * only once 500 ms of main-looper time have passed after a pause. It also expects a destroyed
 * report when the last activity is destroyed. Each test registers the observer with the test
 * Application, adds listeners and drives one Activity through an ActivityController. It then
 * compares the strings the listeners appended, in arrival order. The second test also checks that
 * a listener can remove itself from inside a callback while the other listener still gets that
 * same event.
 */
package com.netease.payconfirm.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Application and the activity controllers, and lets the tests move the
 * main looper's clock forward by hand through ShadowLooper.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityObserverTest {

    @Test
    public void reportsForegroundBackgroundAfter500MsAndTheLastActivityDestroyed() {
        // Callbacks append here in the order they arrive, so each assertion checks order as well
        // as count.
        final List<String> reports = new ArrayList<>();
        ActivityObserver.LifecycleListener listener = new ActivityObserver.LifecycleListener() {
            @Override
            public void onBackground() {
                reports.add("background");
            }

            @Override
            public void onForeground() {
                reports.add("foreground");
            }

            @Override
            public void onLastActivityDestroyed(Activity activity) {
                reports.add("destroyed");
            }
        };
        // Registration comes before the activity is built, because the foreground report is
        // expected from that activity's own setup.
        ActivityObserver.register(RuntimeEnvironment.getApplication());
        ActivityObserver.addListener(listener);
        // The listener goes through static calls, so it is removed in finally; a failed assertion
        // then cannot leave it attached for later tests.
        try {
            // setup() drives the activity through create, start and resume, which must give
            // exactly one foreground report.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            assertEquals(List.of("foreground"), reports);
            controller.pause();
            // At 499 ms after the pause nothing new has been reported, which shows the background
            // report is delayed rather than sent on pause.
            ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
            assertEquals(1, reports.size());
            // One more millisecond brings the delay to 500 ms, and the background report is
            // expected to have fired by then.
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals(List.of("foreground", "background"), reports);
            // Stopping adds no second background report, and destroying the only activity adds
            // exactly one destroyed report.
            controller.stop().destroy();
            assertEquals(List.of("foreground", "background", "destroyed"), reports);
        } finally {
            ActivityObserver.removeListener(listener);
        }
    }

    @Test
    public void aListenerMayRemoveItselfWhenItIsTold() {
        final List<String> reports = new ArrayList<>();
        ActivityObserver.register(RuntimeEnvironment.getApplication());
        // This listener removes itself inside its background callback, so it should see only
        // foreground and background.
        ActivityObserver.addListener(leavingOn("background", reports));
        // This listener stays through background and leaves on destroyed, the last event this test
        // drives.
        ActivityObserver.addListener(leavingOn("destroyed", reports));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause();
        // 500 ms in a single step is enough to release the delayed background report.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.stop().destroy();
        // The expected list is traced as follows. Both listeners get foreground, then both get
        // background, and the first leaves during background. Only the second is left to get
        // destroyed, so "destroyed" appears once.
        assertEquals(List.of("foreground", "foreground", "background", "background", "destroyed"), reports);
    }

    /** A listener that adds what it is told to reports, and removes itself once it is told leaveOn. */
    private static ActivityObserver.LifecycleListener leavingOn(final String leaveOn, final List<String> reports) {
        // Each callback reports through one helper, so the decision to leave depends only on the
        // string, compared with equals.
        return new ActivityObserver.LifecycleListener() {
            private void report(String what) {
                reports.add(what);
                if (what.equals(leaveOn)) {
                    // The removal happens while the observer is still notifying listeners, and the
                    // test expects later events to skip this listener.
                    ActivityObserver.removeListener(this);
                }
            }

            @Override
            public void onBackground() {
                report("background");
            }

            @Override
            public void onForeground() {
                report("foreground");
            }

            @Override
            public void onLastActivityDestroyed(Activity activity) {
                report("destroyed");
            }
        };
    }
}
