/*
 * Hosts PayLimitFragment and turns the user's pick into a result in one of two modes, chosen by
 * whether passwdFreePayId is empty. With no id, from startWithBackIcon, the pick or null is
 * returned through setResult to the caller that started it with request code 4098, and the
 * activity finishes. With an id, from startWithCloseIcon, a pick is posted to
 * update_passwd_free_pay.htm and the outcome goes to SetPasswdFreePayLimitController.dealResult.
 * The fragment auto-dismisses only in the second mode. The fragment calls back here through
 * onPayLimitChanged and onError.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.SetPasswdFreePayLimitController;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayLimitUpdateActivity extends FragmentDialogActivity implements PayLimitFragment.OnPayLimitAction {
    public static final String EXTRA_KEY_PASSWD_FREE_PAY_ID = "extra_key_passwd_free_pay_id";
    public static final String EXTRA_KEY_PAY_LIMIT_SELECTED = "extra_key_pay_limit_selected";
    /**
     * This value is also the literal key PayLimitFragment uses for its bundle.
     */
    public static final String EXTRA_KEY_PAY_LIMIT_INFO_LIST = "key_pay_limit_info_list";
    public static final String EXTRA_KEY_PAY_LIMIT_DEFAULT = "extra_key_pay_limit_default";
    public static final String EXTRA_KEY_SHOW_CLOSE = "extra_key_show_close";
    public static final String EXTRA_KEY_SHOW_BACK = "extra_key_show_back";
    public static final String EXTRA_KEY_AUTO_DISMISS = "extra_key_auto_dismiss";

    /**
     * When null or empty, results go through setResult. Otherwise they go through the controller
     * and a network update.
     */
    private String passwdFreePayId;

    /**
     * Passing an id selects the controller mode and shows the close icon.
     */
    public static void startWithCloseIcon(Activity activity, String passwdFreePayId, List<PayLimitInfo> payLimitInfoList, String defaultPayLimit) {
        start(activity, passwdFreePayId, payLimitInfoList, defaultPayLimit, true, false);
    }

    /**
     * A null id selects the activity-result mode and shows the back icon.
     */
    public static void startWithBackIcon(Activity activity, List<PayLimitInfo> payLimitInfoList, String defaultPayLimit) {
        start(activity, null, payLimitInfoList, defaultPayLimit, false, true);
    }

    private static void start(Activity activity, String passwdFreePayId, List<PayLimitInfo> payLimitInfoList,
                              String defaultPayLimit, boolean showClose, boolean showBack) {
        Intent intent = new Intent(activity, PayLimitUpdateActivity.class);
        intent.putExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID, passwdFreePayId);
        // Copied into an ArrayList so it can travel as a Serializable extra.
        intent.putExtra(EXTRA_KEY_PAY_LIMIT_INFO_LIST, new ArrayList<>(payLimitInfoList));
        intent.putExtra(EXTRA_KEY_PAY_LIMIT_DEFAULT, defaultPayLimit);
        intent.putExtra(EXTRA_KEY_SHOW_CLOSE, showClose);
        intent.putExtra(EXTRA_KEY_SHOW_BACK, showBack);
        // The caller receives the outcome in onActivityResult under request code 4098.
        activity.startActivityForResult(intent, 4098);
    }

    /**
     * A null pick gives RESULT_CANCELED with an empty intent. A pick gives RESULT_OK with the item
     * under EXTRA_KEY_PAY_LIMIT_SELECTED.
     */
    private void sendByActivityResult(PayLimitInfo payLimitInfo) {
        Intent intent = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (payLimitInfo != null) {
            resultCode = RESULT_OK;
            intent.putExtra(EXTRA_KEY_PAY_LIMIT_SELECTED, payLimitInfo);
        }
        setResult(resultCode, intent);
    }

    /**
     * A message wins first and gives FC2202. A null pick with no message gives FC0000. Only a real
     * pick triggers the request. For example, back passes (null, "用户手动退出该业务") and yields FC2202,
     * while the fragment's back or close passes (null, null) and yields FC0000.
     */
    private void sendCallbackByController(PayLimitInfo payLimitInfo, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            SetPasswdFreePayLimitController.dealResult(new ControllerResult("FC2202", msg));
        } else if (payLimitInfo == null) {
            SetPasswdFreePayLimitController.dealResult(new ControllerResult("FC0000", msg));
        } else {
            // The update request carries the id, the update type QUOTA and the chosen limit's id
            // as quotaCode.
            JSONObject jo = new JsonBuilder().build();
            LogicUtil.jsonPut(jo, "passwdFreePayId", passwdFreePayId);
            LogicUtil.jsonPut(jo, "updateType", "QUOTA");
            LogicUtil.jsonPut(jo, "quotaCode", payLimitInfo.id);

            // Only success is overridden here, and it reports 000000 and then finishes.
            HttpClient.startRequest("update_passwd_free_pay.htm", jo, false, this, new NetCallback<Object>() {
                @Override
                public void success(FragmentActivity activity, Object result) {
                    SetPasswdFreePayLimitController.dealResult(new ControllerResult("000000", null));
                    finish();
                }
            });
        }
    }

    private void sendCallbackResult(PayLimitInfo payLimitInfo, String msg) {
        // An empty id means the activity-result mode.
        if (TextUtils.isEmpty(passwdFreePayId)) {
            this.sendByActivityResult(payLimitInfo);
            this.finish();
        } else {
            this.sendCallbackByController(payLimitInfo, msg);
        }
    }

    @Override
    public void back(View v) {
        // The base back runs first, and then the cancel result is sent with its message.
        super.back(v);
        sendCallbackResult(null, "用户手动退出该业务");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            passwdFreePayId = intent.getStringExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID);

            List<PayLimitInfo> payLimits = (List<PayLimitInfo>) intent.getSerializableExtra(EXTRA_KEY_PAY_LIMIT_INFO_LIST);
            String defaultPayLimit = intent.getStringExtra(EXTRA_KEY_PAY_LIMIT_DEFAULT);
            boolean showClose = intent.getBooleanExtra(PayLimitUpdateActivity.EXTRA_KEY_SHOW_CLOSE, false);
            boolean showBack = intent.getBooleanExtra(PayLimitUpdateActivity.EXTRA_KEY_SHOW_BACK, false);
            // autoDismiss is true exactly when passwdFreePayId is non-empty, so only the
            // controller mode closes the list on a pick.
            PayLimitFragment fragment = PayLimitFragment.newInstance(payLimits, defaultPayLimit, showClose, showBack, !TextUtils.isEmpty(passwdFreePayId));
            LogicUtil.showFragmentInActivity(fragment, this);
        } else {
            // passwdFreePayId is still null here, so this takes the activity-result path and gives
            // RESULT_CANCELED and finish.
            onError("参数非法");
        }
    }


    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    public void onPayLimitChanged(PayLimitInfo payLimitInfo) {
        // A null pick, from back or close, reaches the same dispatch with no message.
        sendCallbackResult(payLimitInfo, null);
    }

    @Override
    public void onError(String msg) {
        sendCallbackResult(null, msg);
    }
}
