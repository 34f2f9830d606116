/*
 * Runs the add-card flow as a fragment container and picks the first page from the configured
 * type. When created, it starts background queries for retention info, identity info, demote rules
 * and the account's short-password status. It also listens for a local broadcast that reports a
 * one-key add-card success. That broadcast, like a direct setShortPwd call, closes any
 * AddCardDialogActivity stack, broadcasts the quickPayId and may set a short payment password; it
 * then hands a CardActivityEvent to the "card" controller and finishes. Results are shared through
 * static BaseData fields and the lazily built config.
 */
package com.netease.epay.sdk.card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * 加卡页面
 */
public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, RedirectHandler, IShortPwdConfig, IAddCardPage {

    protected static final String INTENT_IS_FIND_PWD = "intent_AddCard_isforgetPwd";
    /**
     * Built once by getConfig and reused afterwards; it is null until the first call.
     */
    AddCardConfig config;

    /**
     * The override maps the listed redirect codes back to OnlyAddCardFragment and returns null for
     * any other code.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class<?> getRedirectPageByCode(String code) {
            switch (code) {
                //需要回到OnlyAddCardFragment的code
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return OnlyAddCardFragment.class;
            }
            return null;
        }
    };

    /**
     * 一键加卡跳转到AddCard方法加卡成功，通过广播方式通知加卡。
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //跳转到设置支付密码引导页，接下来的逻辑交给支付密码处理。
            if (intent != null && intent.getExtras() != null) {
                // A missing intent or missing extras still calls setShortPwd(null), which only
                // closes the dialog stack because an empty id skips the rest of that method.
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };


    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Wraps the outcome in a CardActivityEvent flagged as one-key add card and passes it to the
     * "card" controller when one is registered.
     */
    private void addCardNextStep(boolean isSetPsw, String quickPayId) {
        CardActivityEvent cardActivityEvent = new CardActivityEvent();
        cardActivityEvent.quickPayId = quickPayId;
        cardActivityEvent.isSetPsw = isSetPsw;
        cardActivityEvent.isOneKeyAddCard = true;
        BaseEvent baseEvent = new BaseEvent("000000", "", this);
        baseEvent.obj = cardActivityEvent;
        AddOrVerifyCardController addCardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (addCardController != null) {
            addCardController.deal(baseEvent);
        }

        // Runs whether or not a controller was found, so the activity always closes after this
        // method.
        finish();
    }

    /**
     * Stays null until query_retention_info succeeds; while it is null, interceptExit uses the
     * parent's exit behaviour.
     */
    private QueryRetentionInfos retentionInfos = null;

    /**
     * Sends the shared card JSON and adds payType only for "preAuth". On success it keeps the
     * response and copies its guide URL into BaseData for the retention dialog's query-card
     * action. A failure is ignored, so retentionInfos stays null.
     */
    private void queryRetentionInfo() {
        JSONObject jo = AddOrVerifyCardController.getJsonForCard().build();
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jo, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", jo, false, this, new NetCallback<QueryRetentionInfos>() {


            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos response) {
                retentionInfos = response;
                BaseData.queryCardGuideUrl = response.queryCardGuideUrl;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {

            }
        }, false);
    }


    /**
     * The left button leaves the page and the right button does nothing in this callback.
     */
    private void showAuthCodeExitDialog(View view) {
        TwoBtnFragCallback back = new TwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public void leftClick() {
                // Calls super.back rather than back, so the OnlyAddCard3Fragment check cannot
                // reopen this dialog.
                AddCardActivity.super.back(view);
            }

            @Override
            public void rightClick() {
            }
        };

        getExitTwiceConfirmDialog(back).show(getSupportFragmentManager(), "exitConfirm");
    }

    @Override
    public void back(View v) {
        // Only the fragment shown in fragment_content decides; OnlyAddCard3Fragment asks for
        // confirmation before leaving and every other page goes straight back.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currentFragment instanceof OnlyAddCard3Fragment) {
            showAuthCodeExitDialog(v);
        } else {
            super.back(v);
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        // Forwards the exit code to the card controller; if no controller is registered, nothing
        // happens.
        AddOrVerifyCardController addCardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (addCardController != null) {
            addCardController.deal(new BaseEvent(code, this));
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Registered on the application context here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);
        // These requests run without waiting on each other; their results only fill retentionInfos
        // and BaseData.
        queryRetentionInfo();
        queryIdentityInfo();
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // Types 3 and 4 each fetch the demote config but apply different rule sets, addCardDegrade
        // and addCardUpgradeDegrade. Every other type skips this step, and failures are ignored.
        if (controller != null && controller.type == 3) {
            new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                @Override
                public void onSuccess(DemoteCfgData data) {
                    DemoteCfgData.processRuleResult(AddCardActivity.this, data.addCardDegrade);
                }

                @Override
                public void onFail() {
                }
            });
        } else if (controller != null && controller.type == 4) {
            new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                @Override
                public void onSuccess(DemoteCfgData data) {
                    DemoteCfgData.processRuleResult(AddCardActivity.this, data.addCardUpgradeDegrade);
                }

                @Override
                public void onFail() {
                }
            });
        }

        // Runs only while BaseData reports no short password; a success can set the flag to true
        // but never back to false.
        if (!BaseData.hasShortPwd) {
            JSONObject jo = AddOrVerifyCardController.getJsonForCard().build();
            HttpClient.startRequest("get_account_info.htm", jo, false, this, new NetCallback<AccountInfoDto>() {

                @Override
                public void success(FragmentActivity activity, AccountInfoDto response) {
                    AccountInfoDto.Info accountInfo = response.accountInfo;
                    if (accountInfo != null && accountInfo.hasShortPwd) {
                        BaseData.hasShortPwd = true;
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    @Override
    public Fragment getFirstFragment() {
        // Type 8 starts on OnlyAddCard1Fragment and any other type starts on OnlyAddCardFragment.
        if (getConfig().type == 8) {
            return new OnlyAddCard1Fragment();
        } else {
            return new OnlyAddCardFragment();
        }
    }

    /**
     * Stores the response in BaseData.queryIdentityInfo for later pages; a failure is ignored,
     * leaving the earlier value in place.
     */
    public void queryIdentityInfo() {
        JSONObject jo = AddOrVerifyCardController.getJsonForCard().build();

        HttpClient.startRequest("query_identity_info.htm", jo, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryIdentityInfo response) {
                BaseData.queryIdentityInfo = response;

            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {

            }
        });


    }

    @Override
    public void setShortPwd(String quickPayId) {

        // Clears the dialog activities first, so the next steps run from this activity.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }
        // A null or empty id stops here without broadcasting, notifying the controller or
        // finishing.
        if (!TextUtils.isEmpty(quickPayId)) {
            // Tells other local listeners which card was added, before any password step.
            Intent addCardFinishIntent = new Intent("com.netease.epay.sdk.add.card.suc");
            addCardFinishIntent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(addCardFinishIntent);

            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            // There are three outcomes. If a short password is needed and already held, it is sent
            // to set_short_pay_pwd. If one is needed but none is held, the setPwd flow starts
            // after 200 ms. If none is needed, the flow moves on as already set.
            if (controller != null && controller.isNeedSetShortPwd()) {
                String shortPwd = controller.getShortPwd();
                if (!TextUtils.isEmpty(shortPwd)) {
                    JSONObject jo = new JsonBuilder().build();
                    LogicUtil.jsonPut(jo, "shortPayPwd", shortPwd);
                    // The factor from the top bus goes with the password as shortPwdEncodeFactor.
                    String factor = LogicUtil.getFactor(ControllerRouter.getTopBus());
                    LogicUtil.jsonPut(jo, "shortPwdEncodeFactor", factor);
                    HttpClient.startRequest("set_short_pay_pwd.htm", jo, false, AddCardActivity.this, new SetPwdNetCallBack(this) {
                        @Override
                        protected void goNextStep(boolean isSetPsw) {
                            addCardNextStep(isSetPsw, quickPayId);
                        }
                    });

                } else {
                    // The setPwd flow's isSuccess becomes isSetPsw for addCardNextStep.
                    new Handler().postDelayed(() -> {
                        ControllerRouter.route("setPwd", AddCardActivity.this,
                                ControllerJsonBuilder.getSetPwdJson(false, false, null, 1),
                                new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        addCardNextStep(result.isSuccess, quickPayId);
                                    }
                                });
                    }, 200);

                }
            } else {
                // With no short-password step required, the flow reports the password as set.
                addCardNextStep(true, quickPayId);
            }
        }

    }

    @Override
    public AddCardConfig getConfig() {
        // Example: with no intent or no "type" extra, type 3 is used; an intent carrying type 8
        // yields the type-8 config, which getFirstFragment maps to OnlyAddCard1Fragment.
        if (config == null) {
            int type = 3;
            Intent intent = getIntent();
            if (intent != null) {
                type = intent.getIntExtra("type", 3);
            }
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }

    @Override
    public void handleRedirect(String code, String msg) {
        // Records the suggested action before delegating to the redirect handler.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", code, msg);
        redirectHandler.handleRedirect(code, msg);
    }

    @Override
    public boolean isRedirectOccur(String code) {
        return redirectHandler.isRedirectOccur(code);
    }

    // 中断退出流程的实现
    @Override
    public void interceptExit() {
        // This path runs only when retention info was loaded. AddCardFragment opens the retention
        // dialog through AddCardDialogActivity, AddCard1Fragment exits directly, and any other
        // fragment does nothing.
        if (retentionInfos != null && retentionInfos.retentionInfos != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof AddCardFragment) {
                AddCardDialogActivity.startActivity(AddCardActivity.this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                    @Override
                    public void onExit() {
                        realExit();
                    }

                    @Override
                    public void onQueryCard() {
                        // Uses the guide URL saved by queryRetentionInfo; an empty URL makes this
                        // button do nothing.
                        if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                            WebViewDialogActivity.startActivity(AddCardActivity.this, BaseData.queryCardGuideUrl);
                        }
                    }

                    @Override
                    public void onOneKeyBind() {
                        ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
                    }

                    @Override
                    public void onAddCard() {
                    }
                }, retentionInfos.toString()));
            }

            if (fragment instanceof AddCard1Fragment) {
                realExit();
            }
        } else {
            // Without retention info, the parent's exit handling applies.
            super.interceptExit();
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Registers the hybrid handler before every activity start, so hybrid pages opened from
        // here can deliver "oneKeyAddCardResult".
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }


}
