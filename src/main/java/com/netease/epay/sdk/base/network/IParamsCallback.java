/*
 * Supplies a request body at the moment the request is started.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Gives a request's body when the request is made.
 */
public interface IParamsCallback {

    JSONObject getJsonObject();
}
