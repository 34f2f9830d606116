/*
 * Hosts the SMS or voice verification page, either as a full page in the content area or as a
 * transparent overlay, depending on the isFullPage extra. On first creation it reads its extras;
 * with a quickPayId it shows the page at once. Otherwise it fetches account info and takes one of
 * three paths. A known mobile or a cbg wallet balance payment shows the page. A cbg combined
 * payment hands over to NoSmsCbgActivity. Anything else is reported as a missing safe phone.
 * Results and aborts go to the "verifySms" controller when one is registered.
 */
package com.netease.epay.sdk.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

/**
 * verifySms:短信验证
 * 弹出透明层展示。
 */
public class VerifySmsActivity extends SdkActivity {

    private static final int FRAGMENT_LAYOUT_ID = android.R.id.content;

    public static final String TITLE = "title";
    public static final String TIPS = "tips";
    /**
     * Overwritten from the launch intent on first creation, where a missing extra means false, so
     * the true default only holds when there is no intent.
     */
    private boolean isCbgCombinePay = true;
    private boolean isFullPage = false;

    @Override
    protected boolean isTransparentStatusBar() {
        // The status bar stays transparent only in overlay mode.
        return !isFullPage;
    }

    private void showSmsPage(String mobile, String uuid, String title, String tips,
                             boolean isVoice, String quickPayId, String businessType) {
        // Also called from the account-info callback, by which time the activity may already be
        // destroyed; nothing is shown then.
        if (isDestroyed()) {
            return;
        }
        if (isFullPage) {
            getSupportFragmentManager().beginTransaction().add(FRAGMENT_LAYOUT_ID, VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType)).commit();
        } else {
            LogicUtil.showFragmentInActivity(VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType), this);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Extra handling runs only in full-page mode. An open VerifySmsFragment gets its close
        // action with a null view; otherwise the abort goes to the controller, or to the exit
        // callback when none is registered.
        if (isFullPage) {
            Fragment fg = getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID);
            if (fg instanceof VerifySmsFragment) {
                ((VerifySmsFragment) fg).closeClick.onClick(null);
            } else {
                VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
                } else {
                    ExitUtil.failCallback("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1");
                }
            }
        }
    }


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            isFullPage = intent.getBooleanExtra("isFullPage", false);
        }
        setContentView(R.layout.epaysdk_actv_transparent);
        // Pages and requests are set up only when there is no saved state, so a recreated activity
        // neither adds another page nor repeats the account request.
        if (savedInstanceState == null) {
            String uuid = null, title = null, tips = null, mobile = null, quickPayId = null, businessType = null;
            boolean isVoice = false;
            if (intent != null) {
                uuid = intent.getStringExtra("uuid");
                title = intent.getStringExtra(TITLE);
                tips = intent.getStringExtra(TIPS);
                isVoice = intent.getBooleanExtra("isVoice", false);
                mobile = intent.getStringExtra("mobile");
                quickPayId = intent.getStringExtra("quickPayId");
                businessType = intent.getStringExtra("businessType");
                isCbgCombinePay =intent.getBooleanExtra("isCbgCombinePay",false);
            }


            //有quickPayId时直接弹出验证页
            if (!TextUtils.isEmpty(quickPayId)) {
                showSmsPage(mobile, uuid, title, tips, isVoice, quickPayId, businessType);
                return;
            }

            // These final copies exist because the anonymous callback below cannot capture the
            // reassigned locals above.
            final String finalTips = tips;
            final boolean finalIsVoice = isVoice;
            final String finalUuid = uuid;
            final String finalTitle = title;
            final String finalBusinessType = businessType;
            HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, VerifySmsActivity.this));
                    }
                    // Returns true in every case, even when no controller is registered and the
                    // failure goes unreported here.
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, AccountInfoDto result) {
                    String mobile = result != null ? result.getMobile() : null;

                    VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                    // For example, an empty mobile with isCbgWalletBalancePay true still shows the
                    // page, with a null mobile and a null quickPayId.
                    if (!TextUtils.isEmpty(mobile) || (controller != null && controller.isCbgWalletBalancePay)) {
                        //有手机号 或 cbg钱包余额支付 走原流程
                        showSmsPage(mobile, finalUuid, finalTitle, finalTips, finalIsVoice, null, finalBusinessType);
                    } else {
                        //cbg组合支付时走填写新卡要素流程
                        if (isCbgCombinePay) {
                            // The new activity gets only the uuid, and this one finishes so it
                            // does not stay underneath the add-card flow.
                            NoSmsCbgActivity.start(VerifySmsActivity.this, finalUuid);
                            finish();
                        } else {
                            //非以上两种情况：无安全手机号，失败退出
                            VerifySmsController smsController = (VerifySmsController) ControllerRouter.getController("verifySms");
                            if (smsController != null) {
                                // The controller receives FC1203 with the no-safe-phone message;
                                // without a controller, the exit uses FC1204 and a generic
                                // message.
                                smsController.deal(new BaseEvent("FC1203", getString(R.string.epaysdk_failed_no_safe_phone), VerifySmsActivity.this));
                            } else {
                                SdkExitKeeper.callExitFailed("FC1204", "SDK内部出现错误退出");
                            }
                        }
                    }
                }
            });
        }
    }
}
