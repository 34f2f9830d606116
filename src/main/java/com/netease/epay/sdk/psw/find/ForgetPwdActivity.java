/*
 * Runs the forgotten-payment-password flow. On creation it reports degrade rules and asks the
 * server which verification methods apply, and handleVerifyMethod then either shows
 * ChoosePwdVerificationFragment or goes straight to one path. The SMS path continues to bank card
 * entry and the identity path to face verification, and both end in password setting. Each step is
 * a ControllerRouter route whose callback starts the next one. Final outcomes are handed through
 * deal to the ResetPwdController registered as "resetPwd", and isNeedVerifyMethodChooser decides
 * whether a failed step ends the flow.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.ResetPwdController;
import com.netease.epay.sdk.psw.model.PwdVerifyMethod;
import com.netease.epay.sdk.psw.tickets.VerifyMethodTicket;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

public class ForgetPwdActivity extends FragmentLayoutActivity {
    /**
     * True only when both identity and SMS-card methods are offered; while it is true, failures in
     * the SMS, card and face steps are not reported, so the flow is not ended by them.
     */
    private boolean isNeedVerifyMethodChooser;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        //上报降级项
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData demoteCfgData) {
                // Passes the forgetPwdDegrade rules to DemoteCfgData, while a failed fetch is
                // ignored and the flow carries on.
                DemoteCfgData.processRuleResult(ForgetPwdActivity.this, demoteCfgData.forgetPwdDegrade);
            }

            @Override
            public void onFail() {

            }
        });

        Train.get(new VerifyMethodTicket(PwdVerifyMethod.class))
                .of(this)
                .exe(new IReceiver<PwdVerifyMethod>() {
                    @Override
                    protected boolean fall(NewBaseResponse res, OtherCase otherCase) {
                        // A failed method query is reported to the reset controller before the
                        // default failure handling runs.
                        ForgetPwdActivity.this.deal(new ControllerResult(res.retcode, res.retdesc));
                        return super.fall(res, otherCase);
                    }

                    @Override
                    protected void success(PwdVerifyMethod pwdVerifyMethod) {
                        handleVerifyMethod(pwdVerifyMethod);
                    }
                });

    }

    @Override
    public Fragment getFirstFragment() {
        // There is no initial fragment, so content is set only after the verification method query
        // returns.
        return null;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    private String getCurrentBusinessType() {
        // Returns null when no reset controller is registered, and the SMS request is then built
        // with a null business type.
        ResetPwdController controller = (ResetPwdController) ControllerRouter.getController("resetPwd");
        return controller != null ? controller.getBusinessType() : null;
    }


    /**
     * 跳转短验
     */
    protected void go2SmsVerify() {
        JSONObject jsonObject = ControllerJsonBuilder.getSMSJson(null, null, false, getCurrentBusinessType());
        // Opens the SMS step as a full page titled "forgot payment password".
        LogicUtil.jsonPut(jsonObject, "isFullPage", Boolean.TRUE);
        LogicUtil.jsonPut(jsonObject, "title", "忘记支付密码");
        ControllerRouter.route("verifySms", this, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    // A passed SMS check continues to card entry with isSmsVerified set to true.
                    go2CardVerify(true);
                } else {
                    if (!isNeedVerifyMethodChooser) {
                        deal(controllerResult);
                    }
                }
            }
        });
    }

    /**
     * 跳转身份证扫脸
     */
    protected void go2IdentifyVerify() {
        // Fetches the masked real name for the identity form's hint, and on failure the form is
        // still shown, only without the mask.
        HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, this, new NetCallback<IdentityData>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                IdentifyFragment fragment = IdentifyFragment.getFragment(null);
                ForgetPwdActivity.this.setContentFragment(fragment);
                return true;
            }

            @Override
            public void success(FragmentActivity activity, IdentityData data) {
                String trueNameMask = null;
                // A null body or missing identityInfo leaves the mask null, which gives the plain
                // hint.
                if (data != null && data.identityInfo != null) {
                    trueNameMask = data.identityInfo.trueNameMask;
                }
                IdentifyFragment fragment = IdentifyFragment.getFragment(trueNameMask);
                ForgetPwdActivity.this.setContentFragment(fragment);
            }
        });
    }

    /**
     * 跳转刷脸
     */
    protected void go2FaceVerify() {
        // Reached after IdentifyFragment's identity check succeeds, and a passed face check leads
        // to password setting.
        JSONObject jsonObject = ControllerJsonBuilder.getFaceJson("verify_noAudit", null);
        ControllerRouter.route("face", this, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    go2PwdSetting();
                } else {
                    if (!isNeedVerifyMethodChooser) {
                        deal(controllerResult);
                    }
                }

            }
        });
    }

    /**
     * 跳转卡信息填写
     */
    private void go2CardVerify(boolean isSmsVerified) {
        JSONObject jsonObject = ControllerJsonBuilder.getCardJson(false, 7, false);
        // True after SMS, false when handleVerifyMethod found no usable method and sent the user
        // straight to card entry.
        LogicUtil.jsonPut(jsonObject, "isSmsVerified", isSmsVerified);
        ControllerRouter.route("card", this, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    go2PwdSetting();
                } else {
                    if (!isNeedVerifyMethodChooser) {
                        deal(controllerResult);
                    }
                }
            }
        });
    }

    private void go2PwdSetting() {
        // Final step, whose result, success or failure, always goes to deal regardless of the
        // chooser flag.
        ControllerRouter.route("setPwd", this, ControllerJsonBuilder.getSetPwdJson(false, true), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                deal(controllerResult);
            }
        });
    }

    private void handleVerifyMethod(PwdVerifyMethod pwdVerifyMethod) {
        // A bare FACE_DETECT entry is dropped before choosing, and List.remove(Object) removes
        // only its first occurrence.
        if (pwdVerifyMethod != null && pwdVerifyMethod.resultList != null && pwdVerifyMethod.resultList.contains("FACE_DETECT")) {
            pwdVerifyMethod.resultList.remove("FACE_DETECT");
        }
        // With no methods left, the user goes to card entry without an SMS check.
        if (pwdVerifyMethod == null || pwdVerifyMethod.resultList == null || pwdVerifyMethod.resultList.isEmpty()) {
            go2CardVerify(false);
            return;
        }
        // The first entry decides the order: ["IDENTITYINFO_FACEDETECT","AUTHCODE_CARDINFO"] gives
        // identityAndface with the chooser shown, while ["FACE_DETECT","AUTHCODE_CARDINFO"]
        // becomes ["AUTHCODE_CARDINFO"], needs no chooser and goes to SMS. Any first entry other
        // than IDENTITYINFO_FACEDETECT counts as SMS first.
        boolean identityFirst = "IDENTITYINFO_FACEDETECT".equals(pwdVerifyMethod.resultList.get(0));

        @ChoosePwdVerificationFragment.FirstType int firstType = identityFirst ? ChoosePwdVerificationFragment.identityAndface : ChoosePwdVerificationFragment.smsAndCard;
        isNeedVerifyMethodChooser = pwdVerifyMethod.resultList.contains("IDENTITYINFO_FACEDETECT")
                && pwdVerifyMethod.resultList.contains("AUTHCODE_CARDINFO");

        //只有一种时直接跳转，不需要选择
        if (isNeedVerifyMethodChooser) {
            setContentFragment(ChoosePwdVerificationFragment.newFragment(firstType));
        } else {
            if (identityFirst) {
                go2IdentifyVerify();
            } else {
                go2SmsVerify();
            }
        }

    }

    /**
     * Turns a step result into a BaseEvent for the reset controller, and drops it when the result
     * is null or no controller is registered.
     */
    protected void deal(ControllerResult controllerResult) {
        if (controllerResult == null) {
            return;
        }
        ResetPwdController resetPwdController = (ResetPwdController) ControllerRouter.getController("resetPwd");
        if (resetPwdController != null) {
            resetPwdController.deal(new BaseEvent(controllerResult.code, controllerResult.msg, this));
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE customCode) {
        // Exit requests from the base activity are reported like any other result.
        deal(new ControllerResult(new BaseEvent(customCode, this)));
    }


    @Override
    public void interceptExit() {
        // Exit is not intercepted, and the activity exits at once.
        this.realExit();
    }
}
