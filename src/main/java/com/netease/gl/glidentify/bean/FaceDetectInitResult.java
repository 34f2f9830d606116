/*
 * Parses the text of the init answer into its token, face action, mask flag and light-check
 * colours. build returns null when the text is not a JSON object or when any colour entry fails to
 * parse.
 */
package com.netease.gl.glidentify.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the init request: the check's token, its face action, whether a mask is worn and
 * the colours of the light check.
 */
public class FaceDetectInitResult {
    public String token;
    public FaceDetectActionParam actionInfo;
    public boolean hasMask;
    public List<RgbItem> rgbItemList;

    public static FaceDetectInitResult build(String json) {
        try {
            JSONObject object = new JSONObject(json);
            FaceDetectInitResult result = new FaceDetectInitResult();
            result.token = object.optString("token");
            JSONObject action = object.optJSONObject("actionInfo");
            // actionInfo stays null when the answer has no such object; FaceRecognizeHelper then
            // reports action 0.
            result.actionInfo = action == null ? null : FaceDetectActionParam.build(action);
            result.hasMask = object.optBoolean("hasMask");
            JSONArray rgbList = object.optJSONArray("rgbList");
            // The list is always created, so a missing rgbList gives callers an empty list rather
            // than null.
            result.rgbItemList = new ArrayList<>();
            for (int i = 0; rgbList != null && i < rgbList.length(); i++) {
                // getJSONObject throws when an entry is not an object, and the catch below then
                // drops the whole result to null.
                result.rgbItemList.add(RgbItem.build(rgbList.getJSONObject(i)));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
