/*
 * Wraps the plug-ins' shared ExtendCode values in an enum of vision-widget codes; formatResult
 * unwraps one and leaves the writing into the reply JSON to ExtendCode.formatResult.
 */
package com.netease.ntunisdk.visionwidget;

import com.netease.ntunisdk.ExtendCode;

import org.json.JSONObject;

/**
 * Constants of the vision-widget plug-in.
 */
public class VWConstant {

    /** The plug-in's reply codes: the plug-ins' common codes. */
    public enum VWExtendCode {
        SUCCESS(ExtendCode.SUCCESS),
        NO_EXIST_METHOD(ExtendCode.NO_EXIST_METHOD),
        PARAM_ERROR(ExtendCode.PARAM_ERROR),
        UNKNOWN_ERROR(ExtendCode.UNKNOWN_ERROR);

        private final ExtendCode code;

        VWExtendCode(ExtendCode code) {
            this.code = code;
        }

        public static void formatResult(JSONObject obj, VWExtendCode code) {
            ExtendCode.formatResult(obj, code.code);
        }
    }
}
