/*
 * Enrols the user for fingerprint payment. getInstance stores the public key from BaseData in the
 * arguments and shows the fragment. onCreateView reads the key, wires cancel and starts
 * FingerPrintHelper in the order generateToken, setCallback, authenticate. When a finger is
 * recognised, the helper's value is RSA-encrypted with that key and posted to
 * open_fingerprint_pay.htm, and the listener shows a toast and calls quit. quit finishes the host
 * and reports the outcome to the "finger" controller, or to ExitUtil when none is registered.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintAuthenticationFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback {
    /**
     * Read from the "key" argument in onCreateView and used only when the enrol request body is
     * built.
     */
    private String publicKey;

    /**
     * Created for each view in onCreateView and released in onDestroy.
     */
    private FingerPrintHelper helper;

    /**
     * Kept as a field so the lockout path can disable it.
     */
    private View btnCancel;


    public static void getInstance(SdkActivity activity) {
        FingerprintAuthenticationFragment fragment = new FingerprintAuthenticationFragment();
        Bundle bundle = new Bundle();
        // The key is captured when the fragment is created, not when the request is sent.
        bundle.putString("key", BaseData.getPK());
        fragment.setArguments(bundle);
        LogicUtil.showFragmentInActivity(fragment, activity);
    }

    /**
     * The host is finished before the result is reported. Without a "finger" flow it was offered
     * after a payment (FingerprintEnhanceAllureFragment): the running flow ends as paid, 000000.
     * Otherwise fail maps to -107 and success maps to 000000.
     */
    private void quit(boolean fail) {
        // getActivity can be null once the fragment is detached, and the finishing check keeps a
        // second quit from finishing the host twice.
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().finish();

        final FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller == null) {
            ExitUtil.successCallback();
        } else {
            if (fail) {
                controller.deal(new FingerEvent("-107", "指纹相关操作失败"));
            } else
                controller.deal(new FingerEvent("000000", null));
        }
    }

    @Override
    public void onAuthenticationFail(boolean locked) {
        // Cancel is disabled so a tap during the 300 ms delay cannot run quit a second time; the
        // delay gives the toast time to appear before the host closes.
        if (locked) {
            btnCancel.setEnabled(false);
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    quit(true);
                }
            }, 300);
        } else {
            ((TextView) getView().findViewById(R.id.tvFinger)).setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String value) {

        // The body is built lazily in getJsonObject, so encryption happens only when the request
        // is sent.
        HttpClient.startRequest("open_fingerprint_pay.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                JSONObject json = new JsonBuilder().build();
                // The helper's value is encrypted with the argument key, and encryptType names the
                // scheme for the server.
                LogicUtil.jsonPut(json, "fingerprintPayToken", RSA.encode(publicKey, value));
                LogicUtil.jsonPut(json, "encryptType", "RSA2");
                return json;
            }
        }, false, getActivity(), listener);

    }

    /**
     * Both outcomes end in quit: a server failure is toasted, marked handled by returning true and
     * reported as -107, while success is reported as 000000.
     */
    private NetCallback<Object> listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
            ToastUtil.show(getActivity(), baseResponse.retdesc);
            quit(true);
            return true;
        }

        @Override
        public void success(FragmentActivity activity, Object object) {
            ToastUtil.show(getActivity(), "指纹支付已开启");
            quit(false);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_view_fingerprint, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            publicKey = bundle.getString("key");
        }
        btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(true);
            }
        });
        // The callback is set before authenticate so that no result is missed, and the token is
        // generated before listening starts.
        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.generateToken();
        helper.setCallback(this);
        helper.authenticate();
        return contentView;
    }


    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView created the helper.
        super.onDestroy();
        if (helper != null)
            helper.stopAuthenticate();
        helper = null;
    }
}
