/*
 * Holds the server's face action and aiming time, which build reads from a JSON object.
 */
package com.netease.gl.glidentify.bean;

import org.json.JSONObject;

/**
 * The face action the server asks for (0 none, else opening the mouth) and the time allowed to
 * aim, in seconds.
 */
public class FaceDetectActionParam {
    public int action;
    public int maxTime;

    /**
     * optInt gives 0 for a missing or non-numeric field. A missing action therefore reads as none,
     * and a missing maxTime reads as 0, which FaceRecognizeHelper turns into 30 seconds.
     */
    static FaceDetectActionParam build(JSONObject json) {
        FaceDetectActionParam param = new FaceDetectActionParam();
        param.action = json.optInt("action");
        param.maxTime = json.optInt("maxTime");
        return param;
    }
}
