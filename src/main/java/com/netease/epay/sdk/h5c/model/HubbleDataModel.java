/*
 * Plain tracking fields; any may be null, and ButtonModel falls back field by field.
 */
package com.netease.epay.sdk.h5c.model;

import java.util.Map;

/**
 * A tracking event a page configures (EpayDaTrackUtil.trackEvent's fields).
 */
public class HubbleDataModel {
    public String category;
    public String page;
    public String module;
    public String position;
    public String eventId;
    public Map<String, Object> extras;
}
