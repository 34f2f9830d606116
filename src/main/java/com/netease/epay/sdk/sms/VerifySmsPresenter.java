/*
 * Handles SMS codes: sendSms posts send_auth_code.htm and verifySms posts security_validate.htm,
 * both through HttpClient with the fragment's activity. The constructor takes its values from the
 * fragment's arguments. Send results go back into the fragment's initSendSmsView. A failed check
 * calls verifyFail, and a passed check dismisses the fragment and reports code 000000 to the
 * verifySms controller. Subclasses change only the request bodies, the label and the tip texts,
 * and may hook onSendSmsSuccess.
 */
package com.netease.epay.sdk.sms;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class VerifySmsPresenter implements VerifySmsFragment.IVerifySmsPresenter {

    private String uuid;

    private String title;

    private String businessType;

    VerifySmsFragment frag;

    protected String mobilePhone;

    /**
     * Reads the arguments set by newInstance, so getArguments() must be non-null here; uuid, title
     * and businessType stay null when their keys are absent.
     */
    public VerifySmsPresenter(VerifySmsFragment frag) {
        this.frag = frag;
        this.mobilePhone = frag.getArguments().getString("mobile");
        if (frag.getArguments().containsKey("uuid")) {//可能不存在
            this.uuid = (String) frag.getArguments().get("uuid");
        }
        if (frag.getArguments().containsKey("title")) {//可能不存在
            this.title = (String) frag.getArguments().get("title");
        }
        if (frag.getArguments().containsKey("businessType")) {//可能不存在
            this.businessType = (String) frag.getArguments().get("businessType");
        }
    }

    /**
     * Starts from a JsonBuilder object with the biz type added, copies each key of the given
     * object into it, then posts the result.
     */
    private void onVerify(JSONObject json) {
        JsonBuilder builder = new JsonBuilder();
        JSONObject jsonObj = builder.addBizType().build();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LogicUtil.jsonPut(jsonObj, key, json.opt(key));
            }
        }
        HttpClient.startRequest("security_validate.htm", jsonObj, false, frag.getActivity(), listener);
    }

    /**
     * Overridable send body; businessType is added only when it is non-empty.
     */
    protected JSONObject buildSendVcodeJson() {
        JSONObject jsonObjectSms = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObjectSms, "smsType", "MOBILE_SMS");
        if (!TextUtils.isEmpty(businessType)) {
            LogicUtil.jsonPut(jsonObjectSms, "businessType", businessType);
        }
        return jsonObjectSms;
    }

    /**
     * Example: code 123456 gives {"protectSmsValidItem":{"validContent":"123456"}}; a null code
     * leaves the inner object empty, since putOpt skips null values.
     */
    protected JSONObject buildVerifyJson(String smsCode) {
        JSONObject smsValidItem = new JSONObject();
        JSONObject validItem = new JSONObject();
        try {
            validItem.putOpt("validContent", smsCode);
            smsValidItem.putOpt("protectSmsValidItem", validItem);
        } catch (JSONException e) {
            // 交由调用方统一处理
            throw sneakyThrow(e);
        }
        return smsValidItem;
    }

    //验证短信
    @Override
    public void verifySms(String smsCode) {
        // Any exception while building or sending, including a JSONException rethrown by
        // buildVerifyJson, is caught below and logged with code EP0607, and no request is made.
        try {
            JSONObject jsonObject = buildVerifyJson(smsCode);
            // uuid and businessType sit beside the verify item at the top level, e.g.
            // {protectSmsValidItem:{...}, uuid:..., businessType:...}.
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put("uuid", uuid);
            }

            if (!TextUtils.isEmpty(businessType)) {
                jsonObject.put("businessType", businessType);
            }
            onVerify(jsonObject);
        } catch (Exception e) {
            //错误日志上传
            ExceptionUtil.handleException(e, "EP0607");
        }
    }

    //发送短信
    @Override
    public void sendSms() {
        HttpClient.startRequest("send_auth_code.htm", buildSendVcodeJson(), false, frag.getActivity(), smsCallback);
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String label() {
        return frag.getString(R.string.epaysdk_sms_verify_code);
    }

    /**
     * 验证短信请求回调
     */
    protected NetCallback listener = new NetCallback<Object>() {
        // Clears the code field through verifyFail, then returns false.
        @Override
        public boolean parseFailureBySelf(NewBaseResponse oBaseResponse) {
            frag.verifyFail(oBaseResponse);
            return false;
        }

        /**
         * 验证短信请求成功后，调用对应的controller
         * @param activity 当前activity
         * @param obj 网络请求返回的实体类对象
         */
        @Override
        public void success(FragmentActivity activity, Object obj) {
            // The fragment is told of success and dismissed before the controller gets the event,
            // which carries the activity read from the fragment.
            frag.verifySucc();
            frag.dismissAllowingStateLoss();
            VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, frag.getActivity()));
            }
        }
    };

    /**
     * 发送验证码请求回调
     */
    protected NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse oBaseResponse) {
            //异步请求时，fragment可能已经被销毁
            if (frag != null && frag.isAdded()) {
                // A failed send shows the fail tip, leaves the field unfocused and resets the send
                // cooldown. When the fragment is gone, nothing is touched and true is returned
                // instead.
                frag.initSendSmsView(label(), verityCodeSendFailTips(), false, false);
                return false;
            }
            return true;
        }

        @Override
        public void success(FragmentActivity activity, SmsCode smsResponseEntity) {
            // Results that arrive after the fragment is detached are dropped, and the
            // onSendSmsSuccess hook is skipped too.
            if (frag != null && frag.isAdded()) {
                frag.initSendSmsView(label(), verityCodeSendSuccTips(), true, true);
                onSendSmsSuccess(smsResponseEntity);
            }
        }
    };

    /**
     * Empty here; subclasses can hook in, and it runs after the view shows the success tip.
     */
    protected void onSendSmsSuccess(SmsCode smsResponseEntity) {

    }

    String verityCodeSendFailTips() {
        // Appends the raw mobile argument to the end of the tip string.
        return frag.getString(R.string.epaysdk_vcode_will_wend2_) + mobilePhone;
    }

    String verityCodeSendSuccTips() {
        return frag.getString(R.string.epaysdk_vcode_sent2_phone_) + mobilePhone;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave without being wrapped or
        // declared. Callers write throw sneakyThrow(e) only so the compiler sees that the branch
        // ends.
        throw (T) thrown;
    }

}
