/*
 * Handles voice-call codes on top of the SMS presenter's requests and callbacks. Sending uses
 * smsType MOBILE_VVC without businessType, and the code is submitted under phoneVVCValidItem. It
 * uses the voice label and shows the same free-call text after both a failed and a successful
 * send.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音验证的presenter与短信验证presenter的不同仅在于部分标题及传给后台的字段名
 */
public class VerifyVoicePresenter extends VerifySmsPresenter {

    public VerifyVoicePresenter(VerifySmsFragment frag) {
        super(frag);
    }

    @Override
    protected JSONObject buildSendVcodeJson() {
        // Unlike the SMS body, businessType is never added here even when the argument is set; the
        // inherited verifySms still adds it to the verify request.
        JSONObject jsonObjectVoice = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObjectVoice, "smsType", "MOBILE_VVC");
        return jsonObjectVoice;
    }

    @Override
    protected JSONObject buildVerifyJson(String voiceCode) {
        JSONObject voiceValidItem = new JSONObject();
        JSONObject validItem = new JSONObject();
        try {
            // Example: code 1234 gives {"phoneVVCValidItem":{"validContent":"1234"}}.
            validItem.putOpt("validContent", voiceCode);
            voiceValidItem.putOpt("phoneVVCValidItem", validItem);
        } catch (JSONException e) {
            // 交由调用方统一处理
            throw sneakyThrow(e);
        }
        return voiceValidItem;
    }

    @Override
    public String label() {
        return frag.getString(R.string.epaysdk_voice_verify_code);
    }

    @Override
    String verityCodeSendFailTips() {
        // The fail and success tips are the same string, formatted with the phone number.
        return frag.getString(R.string.epaysdk_ne_freephone_call_xx, mobilePhone);
    }

    @Override
    String verityCodeSendSuccTips() {
        return frag.getString(R.string.epaysdk_ne_freephone_call_xx, mobilePhone);
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
