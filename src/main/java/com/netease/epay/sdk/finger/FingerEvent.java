/*
 * Carries a result code and a message from the fingerprint screens into FingerController.deal.
 */
package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.base.event.BaseEvent;

/**
 * What the fingerprint screens report to the "finger" controller.
 */
public class FingerEvent extends BaseEvent {

    public FingerEvent(String code, String msg) {
        super(code, msg);
    }
}
