/*
 * Records each routed flow name in order, repeats included, in a list that only grows. Both
 * methods lock the class, so adds from several threads and the snapshot string do not interleave.
 */
package com.netease.epay.sdk.datac;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the flows started so far, for problem reports.
 */
public class DataPointCaches {
    private static final List<String> STEPS = new ArrayList<>();

    public static synchronized void addControllerStep(String name) {
        STEPS.add(name);
    }

    public static synchronized String getControllerSteps() {
        // The result is a text snapshot such as [dw, verifySms], so later adds do not change it.
        return STEPS.toString();
    }
}
