/*
 * Harness for Robolectric tests of epay flows. It starts a local EpayServer, points HttpClient at
 * it, stores an account with a session and builds a host activity, from which flows are routed
 * through ControllerRouter. The results the flows end with gather in results, next and open pick
 * up each screen the flows start, and the static helpers find, type into and click views, idling
 * the main looper until they appear. start must run before any other call, and stop after the
 * test.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import servers.EpayServer;
import servers.EpayStore;

/**
 * A run of epay flows against the replacement server: an account with a session, a host screen,
 * the screens the flows open and the results they end with.
 */
public class EpayRun {
    public final EpayServer server = new EpayServer();
    public final EpayStore.Account account = new EpayStore.Account();
    /**
     * Filled by the router callback in route, in the order the flows end.
     */
    public final List<ControllerResult> results = new ArrayList<>();
    private FragmentActivity host;
    private String sessionId;

    public EpayRun() {
        account.mobile = "13812345678";
        account.shortPwd = "123456";
        account.realName = "张三";
        account.identityNo = "11010119900307123X";
    }

    /** Gives the account an ICBC debit card, 6222021234567890128, with the account's phone. */
    public EpayStore.Card addCard() {
        EpayStore.Card card = new EpayStore.Card();
        card.quickPayId = "qp1";
        card.bankId = "ICBC";
        card.bankName = "工商银行";
        card.cardType = "debit";
        card.cardNo = "6222021234567890128";
        card.mobile = account.mobile;
        account.cards.add(card);
        return card;
    }

    public void start() throws Exception {
        // The server's returned base url goes into HttpClient first, so every request the flows
        // make reaches this server.
        HttpClient.setBaseUrl(server.start(0));
        ControllerRouter.removeAll(false);
        // Router entries and BaseData's static fields outlive a test in the same JVM, so they are
        // reset before each run.
        BaseData.hasShortPwd = false;
        BaseData.realName = null;
        // The session id from the store is added to every routed json.
        sessionId = server.store.addAccount(account);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The caller's screen the flows start from. */
    public FragmentActivity host() {
        return host;
    }

    public void stop() {
        server.stop();
    }

    /** Starts a flow as its callers do, in the account's session. */
    public void route(String name, JSONObject json) throws Exception {
        route(name, host, json);
    }

    /** The same from another caller's screen (e.g. a plain Activity, as a game's main screen). */
    public void route(String name, Context from, JSONObject json) throws Exception {
        // put changes the caller's json in place by adding sessionId; results::add collects every
        // result the flow calls back with.
        ControllerRouter.route(name, from, json.put("sessionId", sessionId), results::add);
    }

    /** The screen the flows opened next, created and shown. */
    public <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return open(type).get();
    }

    /** The same, with the controller that drives the screen's life. */
    public <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the application's queue, so each call sees
        // the next screen started; if none comes within idleUntil's limit, started[0] stays null
        // and the next line fails.
        TestFlow.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Building the activity from the started intent gives the screen the extras the flow put
        // in.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    public void waitForResult() throws InterruptedException {
        // Returns on the first result or on timeout, without failing; the caller checks results.
        TestFlow.idleUntil(() -> !results.isEmpty());
    }

    /** The view of the screen's current page (the latest dialog page, or the page on top). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(FragmentActivity activity, int id) throws InterruptedException {
        View[] found = new View[1];
        // A view that never appears makes this return null after the time limit; the cast yields
        // whatever type the caller asks for.
        TestFlow.idleUntil(() -> (found[0] = find(activity, id)) != null);
        return (T) found[0];
    }

    private static View find(FragmentActivity activity, int id) {
        // A FragmentLayoutActivity shows one page at a time, so only its current fragment's view
        // is searched.
        if (activity instanceof FragmentLayoutActivity) {
            Fragment page = ((FragmentLayoutActivity) activity).getCurrentFragment();
            return page != null && page.getView() != null ? page.getView().findViewById(id) : null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searching from the last fragment back finds the most recently added one first, such as a
        // dialog over a page.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View root = fragments.get(i).getView();
            if (root != null && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        // When no fragment holds the id, the activity's own layout is tried.
        return activity.findViewById(id);
    }

    public static void type(FragmentActivity activity, int id, String text) throws InterruptedException {
        ((EditText) view(activity, id)).setText(text);
    }

    public static void click(FragmentActivity activity, int id) throws InterruptedException {
        view(activity, id).performClick();
    }

    /** Types the six digits into the password grid (its hidden input). */
    public static void typePwd(FragmentActivity activity, int gridId, String pwd) throws InterruptedException {
        ((EditText) ((ViewGroup) view(activity, gridId)).getChildAt(0)).setText(pwd);
    }

    /** Clicks the row showing text under root. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // performClick is true only when a click listener ran, so a matching view without one
            // returns false and the search goes on among later siblings.
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
