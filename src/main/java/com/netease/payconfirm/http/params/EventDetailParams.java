/*
 * EventDetailRequest copies eventId into its form as event_id.
 */
package com.netease.payconfirm.http.params;

/**
 * Asks for the detail of one event.
 */
public class EventDetailParams {
    public final String eventId;

    public EventDetailParams(final String eventId) {
        this.eventId = eventId;
    }
}
