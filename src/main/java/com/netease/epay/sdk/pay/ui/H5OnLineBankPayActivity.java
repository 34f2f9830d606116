/*
 * Hosts the online-bank H5 payment page in a web activity. The bank page URL either comes from the
 * launching intent or, when it is empty, is fetched from the server. getFirstFragment triggers
 * getUrl, which looks up the h5onlinebank controller and may first query a combination order. It
 * then requests the URL by bank id and sets an OnLineBackingPayFragment once the URL arrives.
 * Failures at each stage are passed to the controller as BaseEvents. postUrl is the shared state:
 * it decides whether a fragment can be built at once and whether screen orientation is locked.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.H5BankUrl;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;
import com.netease.epay.sdk.pay.hybrid.H5BankPayResultHandler;

import org.json.JSONObject;

public class H5OnLineBankPayActivity extends WebActivity {

    /**
     * Filled from the intent extra or from the server response; while it is empty, the URL still
     * has to be fetched.
     */
    private String postUrl;

    public static final String H5EBANKURL = "h5BankUrl";

    /**
     * Passing a null or empty url makes the activity fetch the URL itself when its first fragment
     * is requested.
     */
    public static void Launch(Context context, String url) {
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra(H5EBANKURL, url);
        context.startActivity(intent);
    }

    private void queryUrlByBankId(H5OnLineBankController controller, String bankId) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "bankId", bankId);
        // Server failures are wrapped in a BaseEvent with no activity and handed to the controller
        // instead of being shown here.
        HttpClient.startRequest("query_H5_ebank_url.htm", json, false, this, new NetCallback<H5BankUrl>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                BaseEvent event = new BaseEvent(response, null);
                controller.deal(event);
                return true;
            }

            @Override
            public void success(FragmentActivity activity, H5BankUrl response) {
                // A successful response with an empty URL is treated as bad server data and
                // reported with its own error code, rather than loading a blank page.
                if (!TextUtils.isEmpty(response.h5EbankUrl)) {
                    // Storing the URL here also affects later calls to shouldLockScreenOrientation
                    // and getFirstFragment.
                    postUrl = response.h5EbankUrl;
                    setContentFragment(OnLineBackingPayFragment.newInstance2(true,
                            postUrl, PayData.mainOrderId));
                } else {
                    BaseEvent event = new BaseEvent("FC1004", "服务器返回数据有误");
                    controller.deal(event);
                }
            }
        });
    }

    @Override
    public Fragment getFirstFragment() {
        // Returning null means there is no fragment yet; the success callback in queryUrlByBankId
        // sets the content fragment later.
        if (TextUtils.isEmpty(postUrl)) {
            getUrl(this);
            return null;
        } else {
            return OnLineBackingPayFragment.newInstance2(true,
                    postUrl, PayData.mainOrderId);
        }
    }

    public void getUrl(H5OnLineBankPayActivity activity) {
        H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        // Without the h5onlinebank controller there is nowhere to send results, so the error is
        // uploaded and the whole SDK flow fails with FC1002.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP1935_P");
            ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
            return;
        }
        // When isChantEwalletPay is set, the combination order is queried first, and the URL
        // request runs only after that query succeeds. A failed query goes to the controller with
        // this activity attached.
        if (controller.isChantEwalletPay) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void queryFailed(NewBaseResponse response) {
                    BaseEvent event = new BaseEvent(response, activity);
                    controller.deal(event);
                }

                @Override
                protected void querySuccess() {
                    queryUrlByBankId(controller, controller.bankId);
                }
            }.query(null, controller);
        } else {
            queryUrlByBankId(controller, controller.bankId);
        }

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Read before super.onCreateSdkActivity so the intent value is in place for anything
            // the base setup does.
            postUrl = getIntent().getStringExtra(H5EBANKURL);
        }

        // The cyberBankPayResult handler type is registered before the base web setup runs.
        Hybrid.addHandlerType("cyberBankPayResult", H5BankPayResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // Orientation is locked only when the URL contains the epaySdkScreenOrientation marker
        // anywhere, for example as a query parameter. A URL that has not been fetched yet never
        // locks it.
        return !TextUtils.isEmpty(postUrl) && postUrl.contains("epaySdkScreenOrientation");
    }

    public static class OnLineBackingPayFragment extends WebPayFullFragment {

        /**
         * Packs the URL, the title flag and the main order id into the fragment arguments under
         * fixed bundle keys.
         */
        public static OnLineBackingPayFragment newInstance2(boolean isNeedTitle, String postUrl, String mainOrderId) {
            OnLineBackingPayFragment fragment = new OnLineBackingPayFragment();
            Bundle b = new Bundle();
            b.putString("WebView_postUrl", postUrl);
            b.putBoolean("WebView_isNeedTitle", isNeedTitle);
            b.putString("WebActivity_main_orderId", mainOrderId);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public String getType() {
            // Returns the same type string that getUrl uses to look up the controller.
            return "h5onlinebank";
        }
    }

}
