/*
 * Plain holder that the add-card screen fills and its controller reads.
 */
package com.netease.epay.sdk.base.event;

/**
 * What the add-card screen hands to the card controller in BaseEvent.obj.
 */
public class CardActivityEvent {
    public String quickPayId;
    public boolean isSetPsw;
    public boolean isOneKeyAddCard;
}
