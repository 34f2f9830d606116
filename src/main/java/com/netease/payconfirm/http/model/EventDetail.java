/*
 * Gson fills both fields as the data of an event-detail answer.
 */
package com.netease.payconfirm.http.model;

/**
 * An event as the server holds it: state 0 while it waits for confirmation, and the text to show.
 */
public class EventDetail {
    public int state;
    public String content;
}
