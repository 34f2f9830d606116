/*
 * Runs PayConfirm against a local PayConfirmServer that holds two events and their dialog texts.
 * EventManager.addEvent queues an event. The library fetches its text from the server and shows
 * one AlertDialog at a time; a confirm, a cancel or a removal closes it and shows the next. The
 * ConfirmCallback records toasts and game notifications, and through getTopActivity it gives the
 * test a hook that runs while a dialog is being made. Work crosses threads and the main looper, so
 * waits poll while idling the looper. EventManager and Config are singletons, so tearDown removes
 * both events and resets notify mode.
 */
package com.netease.payconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.netease.payconfirm.http.request.ConfirmRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import servers.PayConfirmServer;

@RunWith(RobolectricTestRunner.class)
public class PayConfirmTest {
    private static final String FIRST = "Pay 6 yuan for 60 gems?";
    private static final String SECOND = "Pay 30 yuan for 300 gems?";

    private final List<String> toasts = new ArrayList<>();
    private int notified;
    /** Runs once, when a detail has claimed the dialog for its event and the dialog is made. */
    private Runnable whileClaimed;
    private PayConfirmServer server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = new PayConfirmServer(0);
        server.addEvent("e1", FIRST);
        server.addEvent("e2", SECOND);
        // Config is a singleton, so each test points it at its own server.
        Config.getInstance().setServerUrl(server.url());
        controller = Robolectric.buildActivity(Activity.class).create();
        final Activity activity = controller.get();
        PayConfirm.init(activity, new ConfirmCallback() {
            @Override
            public void showToast(Activity a, String message) {
                toasts.add(message);
            }

            @Override
            public void notifyGameEventReached() {
                notified++;
            }

            @Override
            public Activity getTopActivity() {
                if (whileClaimed != null) {
                    // whileClaimed is cleared after one run, so later lookups of the top activity
                    // do not repeat it.
                    whileClaimed.run();
                    whileClaimed = null;
                }
                return activity;
            }
        });
        controller.start().resume();
    }

    @After
    public void tearDown() {
        EventManager.getInstance().removeEvent("e2");
        EventManager.getInstance().removeEvent("e1");
        Config.getInstance().setNotifyGameMode(false);
        controller.pause().stop().destroy();
        // Runs main tasks due within the next 500 ms, including work queued by the activity's
        // teardown, before the server stops.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        server.stop();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms (about 5 s), idling the looper each round, then the final
        // assert reports a timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts; a dismissed latest dialog gives null.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static AlertDialog waitForDialog(String content) throws InterruptedException {
        // Matching on the message text keeps an earlier dialog that is still showing from being
        // taken for the awaited one.
        waitUntil(() -> shown() != null && content.equals(shadowOf(shown()).getMessage().toString()));
        return shown();
    }

    /** The second event arrives while the first one's dialog shows, and waits in the queue. */
    private static AlertDialog addBothAndWaitForTheFirst() throws InterruptedException {
        EventManager.getInstance().addEvent("e1", "1");
        AlertDialog first = waitForDialog(FIRST);
        // e2 is added only after the first dialog is up, so it must wait behind it.
        EventManager.getInstance().addEvent("e2", "1");
        return first;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    @Test
    public void anAddedEventShowsItsDialogWithTheServersContent() throws Exception {
        EventManager.getInstance().addEvent("e1", "1");
        AlertDialog dialog = waitForDialog(FIRST);
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void confirmClosesTheDialogAndShowsTheNext() throws Exception {
        AlertDialog first = addBothAndWaitForTheFirst();
        press(first, DialogInterface.BUTTON_POSITIVE);
        waitForDialog(SECOND);
        assertFalse(first.isShowing());
        assertTrue(toasts.isEmpty());
    }

    @Test
    public void code1500ToastsAndCloses() throws Exception {
        EventManager.getInstance().addEvent("e1", "1");
        AlertDialog dialog = waitForDialog(FIRST);
        AtomicBoolean confirmedElsewhere = new AtomicBoolean();
        // Confirms e1 on the server through a separate request first; the dialog's own confirm
        // then meets an already-confirmed event, which must toast and close the dialog.
        new ConfirmRequest("e1", "", "2", response -> confirmedElsewhere.set(response.success)).send();
        waitUntil(confirmedElsewhere::get);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !toasts.isEmpty());
        assertEquals("event already confirmed", toasts.get(0));
        assertNull(shown());
    }

    @Test
    public void anotherFailureToastsTheServersMessageAndKeepsTheDialog() throws Exception {
        EventManager.getInstance().addEvent("e1", "1");
        AlertDialog dialog = waitForDialog(FIRST);
        // A second server with no events: the confirm goes there, fails with "event not found",
        // and the dialog stays open for another try.
        PayConfirmServer forgetful = new PayConfirmServer(0);
        Config.getInstance().setServerUrl(forgetful.url());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !toasts.isEmpty());
        forgetful.stop();
        assertEquals("event not found", toasts.get(0));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheDialogAndMovesOn() throws Exception {
        AlertDialog first = addBothAndWaitForTheFirst();
        press(first, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(first.isShowing());
        waitForDialog(SECOND);
    }

    @Test
    public void removeEventClosesItsDialogAndShowsTheNext() throws Exception {
        AlertDialog first = addBothAndWaitForTheFirst();
        // Removing the shown event closes its dialog at once, checked before any waiting.
        EventManager.getInstance().removeEvent("e1");
        assertFalse(first.isShowing());
        waitForDialog(SECOND);
    }

    @Test
    public void aValidEventPushedRightAfterAStaleOneShows() throws Exception {
        // "stale" has no content on the server; the queue must still move on to e1.
        EventManager.getInstance().addEvent("stale", "1");
        EventManager.getInstance().addEvent("e1", "1");
        waitForDialog(FIRST);
    }

    @Test
    public void closingAnotherPageOfTheGameKeepsTheDialogsComing() throws Exception {
        // Another activity's whole lifecycle ends here; the dialog flow must keep working for the
        // activity given to init.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        EventManager.getInstance().addEvent("e1", "1");
        waitForDialog(FIRST);
    }

    @Test
    public void anEventPushedFromAnotherThreadAsTheDialogIsMadeWaitsBehindIt() throws Exception {
        Thread pusher = new Thread(() -> EventManager.getInstance().addEvent("e2", "1"));
        // Runs while e1's dialog is being made: another thread adds e2, and join(200) bounds the
        // wait so the main thread is not held if addEvent needs it.
        whileClaimed = () -> {
            pusher.start();
            try {
                pusher.join(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        EventManager.getInstance().addEvent("e1", "1");
        AlertDialog first = waitForDialog(FIRST);
        pusher.join();
        press(first, DialogInterface.BUTTON_POSITIVE);
        waitForDialog(SECOND);
        // Exactly two dialogs over the whole test, so e2 was not shown over e1's dialog or shown
        // twice.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eventsFrom3AreDroppedInTheBackground() throws Exception {
        controller.pause();
        // Idling 500 ms after pause lets the library see the app in the background; an event with
        // "3" is then dropped while e2 with "1" still shows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        EventManager.getInstance().addEvent("e1", "3");
        EventManager.getInstance().addEvent("e2", "1");
        waitForDialog(SECOND);
        // Resumed so tearDown's pause, stop and destroy start from the resumed state.
        controller.resume();
    }

    @Test
    public void duplicateEventsAreIgnored() {
        // In notify mode addEvent calls notifyGameEventReached instead of showing a dialog; the
        // second add of the same id must not call it again.
        Config.getInstance().setNotifyGameMode(true);
        EventManager.getInstance().addEvent("e1", "1");
        EventManager.getInstance().addEvent("e1", "1");
        assertEquals(1, notified);
    }

    @Test
    public void notifyGameModeCallsTheCallbackAndTheGameShowsTheEvent() throws Exception {
        Config.getInstance().setNotifyGameMode(true);
        EventManager.getInstance().addEvent("e1", "1");
        assertEquals(1, notified);
        assertNull(shown());
        // The game shows the queued event itself by calling showNextEvent.
        PayConfirm.showNextEvent();
        waitForDialog(FIRST);
    }
}
