/*
 * Supplies the request bodies for a quick-payment risk SMS check. The send body names the
 * QUICK_PAY_RISK_SMS type and the quickPayId from the fragment's arguments. The verify body nests
 * the typed code and the same type under protectSmsValidItem.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class VerifyQuickSmsPresenter extends VerifySmsPresenter {

    public VerifyQuickSmsPresenter(VerifySmsFragment frag) {
        super(frag);
    }

    private final String TYPE = "QUICK_PAY_RISK_SMS";

    private String quickPayId;

    {
        // Instance initializers run after super(), so frag has already been set by the parent
        // constructor when this line reads its arguments.
        quickPayId = frag.getArguments().getString("quickPayId");
    }

    @Override
    protected JSONObject buildSendVcodeJson() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "smsType", TYPE);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    @Override
    protected JSONObject buildVerifyJson(String verifyCode) {
        try {
            JSONObject validjson = new JSONObject();
            JSONObject smsValidJson = new JSONObject();
            smsValidJson.putOpt("validContent", verifyCode);
            smsValidJson.putOpt("type", TYPE);
            validjson.putOpt("protectSmsValidItem", smsValidJson);
            return validjson;
        } catch (Throwable e) {
            // putOpt declares a checked JSONException, which sneakyThrow rethrows unwrapped. The
            // leading throw only satisfies the compiler, since the call never returns normally.
            throw sneakyThrow(e);
        }
    }

    // 原样抛出异常，不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
