/*
 * Verifies a payment with a fingerprint and falls back to the password. show() puts the public key
 * and uuid into the arguments and displays the fragment as a full-screen mock dialog. onCreateView
 * starts FingerPrintHelper and wires the switch and close buttons. A recognised finger is
 * RSA-encrypted together with the "finger" bus's sessionId and posted to security_validate.htm.
 * Every outcome goes through quit: 000000 reports success and finishes the host, FC0000 reports a
 * user exit, and any other code (server failure, lockout, a failed start or the user's switch)
 * routes to short password verification and reports its result.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintVerifyFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    private String publicKey;
    /**
     * Any code other than 000000 or FC0000 sends quit to the password fallback; this value exists
     * only to take that branch.
     */
    private static String USER_CHANGE_VERIFY = "-1000";// 改走对应验密逻辑
    private FingerPrintHelper helper;

    /**
     * Read from the arguments and sent both to security_validate.htm and to the password fallback.
     */
    private String uuid;

    private void quit(final String code, final String msg) {
        // The sensor is stopped first so that no finger callback arrives while the fallback or
        // exit runs.
        if (helper != null)
            helper.stopAuthenticate();
        final FingerController controller = (FingerController) ControllerRouter.getController("finger");
        // With no controller registered, nothing is reported, the host is not finished and helper
        // keeps its value.
        if (controller == null)
            return;
        if ("000000".equals(code)) {
            controller.deal(new FingerEvent("000000", null));
            getActivity().finish();
        } else if ("FC0000".equals(code)) {
            // A user exit is reported as is, and the host is not finished here.
            controller.deal(new FingerEvent(code, msg));
        } else {
            // Any password success is reported as 000000, whatever code it carried; for example, a
            // server retcode of -107 leads here and ends as 000000 once the password is right.
            ControllerRouter.route("verifyPwd", getActivity(), ControllerJsonBuilder.getVerifyPwdJson(1, 3,uuid), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        controller.deal(new FingerEvent("000000", null));
                    } else
                        controller.deal(new FingerEvent(result.code, result.msg));
                }
            });
            // finish is called right after the route starts, not inside its callback.
            getActivity().finish();
        }

        helper = null;
    }

    @Override
    public void onAuthenticationFail(boolean locked) {
        // After the 200 ms toast delay, -107 falls into quit's password branch rather than ending
        // the flow.
        if (locked) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    quit("-107", "指纹相关操作失败");
                }
            }, 200);
        } else {
            ((TextView) getView().findViewById(R.id.tvFinger)).setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String value) {

        // The body is built lazily, so the bus and sessionId are read only when the request is
        // sent.
        HttpClient.startRequest("security_validate.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");
                JSONObject json = new JsonBuilder().bus(bus).build();
                JSONObject valid=new JSONObject();
                // The sessionId is appended before encryption: a value "t" with a session "s"
                // encrypts "ts", tying the finger result to this payment session.
                LogicUtil.jsonPut(valid, "validContent", RSA.encode(publicKey, value+bus.sessionId));
                LogicUtil.jsonPut(json, "fingerprintValidItem", valid);
                LogicUtil.jsonPut(json, "encryptType", "RSA2");
                LogicUtil.jsonPut(json, "uuid", uuid);
                return json;
            }
        }, false, getActivity(), listener);

    }

    /**
     * The server's retcode goes straight to quit, so a failure that returns FC0000 ends without
     * the password, and any other failure goes to password verification.
     */
    private NetCallback<Object> listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
            ToastUtil.show(getActivity(), baseResponse.retdesc);
            quit(baseResponse.retcode, baseResponse.retdesc);
            return true;
        }

        @Override
        public void success(FragmentActivity activity, Object object) {
            quit("000000", null);
        }
    };

    /**
     * Arguments must be set before the fragment is shown, because onCreateView reads them.
     */
    public void show(SdkActivity activity, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("key", BaseData.getPK());
        bundle.putString("uuid", uuid);
        setArguments(bundle);
        LogicUtil.showFragmentInActivity(this, activity);
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            publicKey = bundle.getString("key");
            uuid=bundle.getString("uuid");
        }
        // The right-hand text switches to password verification through USER_CHANGE_VERIFY.
        View rightText = contentView.findViewById(R.id.tvRightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(USER_CHANGE_VERIFY, null);
            }
        });
        FragmentTitleBar ftb = contentView.findViewById(R.id.ftb);
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a user exit, FC0000, which reports without finishing the host.
                quit("FC0000", "用户手动退出该业务");
            }
        });

        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.setCallback(this);
        // Unlike the enrol fragment there is no generateToken call, and the purpose is set before
        // authenticate.
        helper.setPurpose(2);
        // If listening cannot start, quit runs during onCreateView and takes the password fallback
        // with -107.
        if (!helper.authenticate()) {
            quit("-107", "指纹相关操作失败");
        }
        // The content is wrapped so the fragment looks like a dialog, as IFullScreenDialogFragment
        // expects.
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen left while the sensor listens stops it, so no finger reaches this fragment.
        if (helper != null)
            helper.stopAuthenticate();
    }
}
