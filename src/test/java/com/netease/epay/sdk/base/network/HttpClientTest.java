/*
 * Tests HttpClient against an EpayServer whose start value becomes the base URL. setUp stores an
 * account with a mobile, then routes TestFlow with that account's sessionId so that requests carry
 * a session. The callbacks append success models and failure responses to answers, in arrival
 * order. Each test polls answers, or the fragment manager, with TestFlow.idleUntil before
 * asserting. The tests cover a successful model, a refused request with its default dialog, a
 * network failure, the Train ticket path and a degrade rule that opens a page.
 */
package com.netease.epay.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;
import com.netease.epay.sdk.train.common.GetAccountInfoTk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import servers.EpayServer;
import servers.EpayStore;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private final EpayServer server = new EpayServer();
    private final List<Object> answers = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        HttpClient.setBaseUrl(server.start(0));
        EpayStore.Account account = new EpayStore.Account();
        account.mobile = "13812345678";
        TestFlow.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route(TestFlow.NAME, activity, new JSONObject().put("sessionId", server.store.addAccount(account)), null);
        // Takes the activity that routing started off the queue, so later getNextStartedActivity
        // checks see only what a test starts.
        shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records every outcome in answers. handleSelf becomes the return of parseFailureBySelf: false
     * lets the default failure handling (the netError dialog) run after the record, and true stops
     * it there.
     */
    private NetCallback<AccountInfoDto> callback(boolean handleSelf) {
        return new NetCallback<AccountInfoDto>() {
            @Override
            public void success(FragmentActivity activity, AccountInfoDto info) {
                answers.add(info);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                answers.add(response);
                return handleSelf;
            }
        };
    }

    @Test
    public void successGivesTheAnswersModel() throws Exception {
        HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), true, activity, callback(false));
        TestFlow.idleUntil(() -> !answers.isEmpty());

        AccountInfoDto info = (AccountInfoDto) answers.get(0);
        // The server returns the stored 13812345678 masked as 138****5678.
        assertEquals("138****5678", info.getMobile());
        assertFalse(info.accountInfo.hasShortPwd);
    }

    @Test
    public void aRefusalGoesToTheCallbackThenToTheDefaultMessage() throws Exception {
        // The store never issued "stale", so the answer carries retcode 000101. The callback
        // returns false, so the netError dialog then shows that code in tv_msg.
        HttpClient.startRequest("get_account_info.htm", new JSONObject().put("sessionId", "stale"), false, activity, callback(false));
        TestFlow.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("netError") != null);

        assertEquals("000101", ((NewBaseResponse) answers.get(0)).retcode);
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("netError");
        assertTrue(((TextView) shown.getView().findViewById(R.id.tv_msg)).getText().toString().contains("000101"));

        // This server is started and stopped at once, which leaves a base URL that nothing
        // answers. The next request therefore fails as a network error, and callback(true) records
        // it as the second answer.
        EpayServer gone = new EpayServer();
        HttpClient.setBaseUrl(gone.start(0));
        gone.stop();
        HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, activity, callback(true));
        TestFlow.idleUntil(() -> answers.size() > 1);
        assertTrue(HttpClient.isNetError((NewBaseResponse) answers.get(1)));
    }

    @Test
    public void aTicketsAnswerReachesItsReceiver() throws Exception {
        // The ticket route through Train delivers the same masked mobile to IReceiver.success as
        // the direct request does.
        Train.get(new GetAccountInfoTk()).of(activity).exe(new IReceiver<AccountInfoDto>() {
            @Override
            protected void success(AccountInfoDto model) {
                answers.add(model.getMobile());
            }
        });
        TestFlow.idleUntil(() -> !answers.isEmpty());
        assertEquals("138****5678", answers.get(0));
    }

    @Test
    public void aDegradedFlowGoesToItsPage() throws Exception {
        JsonObject rule = new JsonObject();
        rule.addProperty("degrade", true);
        rule.addProperty("url", "https://pay.example/find?epaySdkDegrade=1");
        // Only forgetPwdDegrade gets a rule. Of the two processRuleResult calls, one should start
        // a page and the other nothing, which the final assertNull checks.
        server.store.degrades.add("forgetPwdDegrade", rule);
        new GetDemoteCfgBiz().execute(activity, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData data) {
                DemoteCfgData.processRuleResult(activity, data.forgetPwdDegrade);
                DemoteCfgData.processRuleResult(activity, data.addCardDegrade);
            }

            @Override
            public void onFail() {
            }
        });
        TestFlow.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The first started activity carries the rule's url as its "url" extra.
        assertEquals(rule.get("url").getAsString(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
