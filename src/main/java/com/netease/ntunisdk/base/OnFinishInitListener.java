/*
 * SdkMgr wraps one of these to count down its plug-ins and passes 0 to the game's listener once
 * all have called back.
 */
package com.netease.ntunisdk.base;

/**
 * Told when an SDK has finished its init, with the SDK's result code.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
