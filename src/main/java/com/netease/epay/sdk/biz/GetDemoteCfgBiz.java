/*
 * Sends the common request body and reports the outcome to one Callback: the parsed DemoteCfgData
 * on success, onFail on failure.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Asks the server which flows are degraded (get_demote_cfg.htm).
 */
public class GetDemoteCfgBiz {

    /**
     * activity goes to HttpClient as the waiting screen; callback is dereferenced in both
     * branches, so it must not be null.
     */
    public void execute(FragmentActivity activity, final Callback callback) {
        HttpClient.startRequest("get_demote_cfg.htm", new JsonBuilder().build(), false, activity, new NetCallback<DemoteCfgData>() {
            @Override
            public void success(FragmentActivity activity, DemoteCfgData data) {
                callback.onSuccess(data);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                callback.onFail();
                // Returning true claims every failure, so the callback gets onFail without the
                // response.
                return true;
            }
        });
    }

    public interface Callback {
        void onSuccess(DemoteCfgData data);

        void onFail();
    }
}
