/*
 * Fluent builder over a string map: each setter puts one key and returns the builder. setLevel
 * returns nothing, so it ends a chain. Setting a key twice keeps the last value.
 */
package com.netease.epay.sdk.datac;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a problem report for PacManHelper.
 */
public class SWBuilder {
    private final Map<String, String> report = new HashMap<>();

    public SWBuilder action(String action) {
        report.put("action", action);
        return this;
    }

    public SWBuilder errorCode(String code) {
        report.put("errorCode", code);
        return this;
    }

    public SWBuilder actionURL(String url) {
        report.put("actionURL", url);
        return this;
    }

    public SWBuilder errorDes(String desc) {
        report.put("errorDes", desc);
        return this;
    }

    public void setLevel(int level) {
        report.put("level", String.valueOf(level));
    }

    public Map<String, String> build() {
        // build returns the builder's own map, so setter calls made afterwards still change a
        // report already built.
        return report;
    }
}
