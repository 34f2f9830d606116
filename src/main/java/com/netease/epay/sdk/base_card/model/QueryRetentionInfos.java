/*
 * Holds the retention texts and the card guide url that the add-card page shows to a user who is
 * leaving it.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;

/**
 * query_retention_info.htm: what the add-card page tells a user who leaves it.
 */
public class QueryRetentionInfos {
    public ArrayList<String> retentionInfos;
    public String queryCardGuideUrl;

    @Override
    public String toString() {
        // Serialises the object to JSON with the shared SDK Gson.
        return SdkGson.getGson().toJson(this);
    }
}
