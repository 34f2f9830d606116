/*
 * Loads auto-renewal details for one renewal id from query_auto_renewal_info.htm and hands them to
 * the owning PayResultFragment to display. A successful result that carries renewal info is kept
 * in openBaseInfo. showAutoRenewalInfo reuses that cached result and queries the server only when
 * nothing usable is cached. Failed requests are ignored.
 */
package com.netease.epay.sdk.base_pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class GetAutoRenewalInfoPresenter {
    private PayResultFragment frag;
    private String autoRenewalId;
    private OpenAutoRenewalBaseInfo openBaseInfo;

    public GetAutoRenewalInfoPresenter(PayResultFragment frag, String autoRenewalId) {
        this.frag = frag;
        this.autoRenewalId = autoRenewalId;
    }

    /**
     * 查询自动续费信息
     */
    public void queryAutoRenewalInfo() {
        final JSONObject request = new JsonBuilder().build();
        LogicUtil.jsonPut(request, "autoRenewalId", autoRenewalId);
        HttpClient.startRequest("query_auto_renewal_info.htm", request, false, frag.getActivity(), new AbsNetCallback<OpenAutoRenewalBaseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenAutoRenewalBaseInfo result) {
                // A response without autoRenewalInfo is neither cached nor shown, so the next call
                // to showAutoRenewalInfo queries again.
                if (result != null && result.autoRenewalInfo != null) {
                    openBaseInfo = result;
                    frag.showOpenAutoRenewalInfo(openBaseInfo);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        });
    }

    /**
     * 展示自动续费信息，没有已获取的信息时先查询
     */
    public void showAutoRenewalInfo() {
        // Reuses the result only when it holds renewal info; otherwise it fetches, and the fetch
        // shows the result when it arrives.
        if (openBaseInfo != null && openBaseInfo.hasAutoRenewalInfo()) {
            frag.showOpenAutoRenewalInfo(openBaseInfo);
        } else {
            queryAutoRenewalInfo();
        }
    }
}
