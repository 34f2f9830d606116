/*
 * Posts the params' eventId as event_id to the detail path and hands the callback a Response whose
 * data is an EventDetail.
 */
package com.netease.payconfirm.http.request;

import com.netease.payconfirm.http.base.BaseRequest;
import com.netease.payconfirm.http.base.ResponseCallback;
import com.netease.payconfirm.http.model.EventDetail;
import com.netease.payconfirm.http.params.EventDetailParams;

/**
 * Fetches an event's state and content.
 */
public class EventDetailRequest extends BaseRequest<EventDetail> {

    public EventDetailRequest(final EventDetailParams detailParams, final ResponseCallback<EventDetail> callback) {
        super("/event/detail", EventDetail.class, callback);
        params.put("event_id", detailParams.eventId);
    }
}
