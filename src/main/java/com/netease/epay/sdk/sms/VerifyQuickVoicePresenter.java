/*
 * Supplies the request bodies for a quick-payment voice code check. The send body carries the
 * QUICK_PAY_VVC type and the quickPayId that the constructor reads from the fragment's arguments.
 * The verify body nests the typed code and the same type under phoneVVCValidItem.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class VerifyQuickVoicePresenter extends VerifyVoicePresenter {

    // 声明Type
    private final String TYPE = "QUICK_PAY_VVC";

    private String quickPayId;

    public VerifyQuickVoicePresenter(VerifySmsFragment frag) {
        super(frag);
        quickPayId = frag.getArguments().getString("quickPayId");
    }

    // 语音调用send_vcode接口需传的json
    @Override
    protected JSONObject buildSendVcodeJson() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "smsType", TYPE);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    // 调用verifySms验证接口需传的json
    @Override
    protected JSONObject buildVerifyJson(String verifyCode) {
        try {
            JSONObject validjson = new JSONObject();
            JSONObject phoneVvcValidItemJson = new JSONObject();
            phoneVvcValidItemJson.putOpt("validContent", verifyCode);
            phoneVvcValidItemJson.putOpt("type", TYPE);
            validjson.putOpt("phoneVVCValidItem", phoneVvcValidItemJson);
            return validjson;
        } catch (Throwable e) {
            // Any checked exception from putOpt leaves through sneakyThrow as is; the throw
            // keyword here only gives the compiler an exit path.
            throw sneakyThrow(e);
        }
    }

    // 原样抛出异常，不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // At the call site T is inferred as RuntimeException, so this unchecked cast lets a
        // checked exception escape without being declared or wrapped.
        throw (T) e;
    }
}
