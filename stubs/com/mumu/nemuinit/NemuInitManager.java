/*
 * Stand-in for the MuMu emulator's host bridge (com.mumu.nemuinit.NemuInitManager), which exists
 * only inside that emulator: the called members only. The host is there when Build.ID is one of
 * the emulator's ("X639KT", "W528JS"); elsewhere each call throws, as the missing class would.
 */
package com.mumu.nemuinit;

import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

public class NemuInitManager {
    private static final Map<String, Integer> STATES = new TreeMap<>();

    private static void checkHost() {
        if (!"X639KT".equals(Build.ID) && !"W528JS".equals(Build.ID)) {
            throw new IllegalStateException("not on the MuMu emulator");
        }
    }

    /** The states that setEmulatorState set, as {"operation": action, ...}. */
    public static String getEmulatorStates() {
        checkHost();
        synchronized (STATES) {
            return new org.json.JSONObject(STATES).toString();
        }
    }

    public static int setEmulatorState(String operation, int action) {
        checkHost();
        synchronized (STATES) {
            STATES.put(operation, action);
        }
        return 0;
    }

    /** The host has no functions of its own here: each call answers "". */
    public static String callHost(String domain, String func, String params) {
        checkHost();
        return "";
    }

    /** The machine that runs the emulator. */
    public static String getHostDeviceInfo() {
        checkHost();
        return "{\"os\":\"" + System.getProperty("os.name") + "\",\"arch\":\"" + System.getProperty("os.arch") + "\"}";
    }
}
