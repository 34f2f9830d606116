/*
 * Posts event_id, remark and event_from, in that order, to the confirm path and answers with
 * ConfirmResult data.
 */
package com.netease.payconfirm.http.request;

import com.netease.payconfirm.http.base.BaseRequest;
import com.netease.payconfirm.http.base.ResponseCallback;
import com.netease.payconfirm.http.model.ConfirmResult;

/**
 * Confirms an event, with a remark and where the event came from.
 */
public class ConfirmRequest extends BaseRequest<ConfirmResult> {

    public ConfirmRequest(final String eventId, final String remark, final String eventFrom,
                          final ResponseCallback<ConfirmResult> callback) {
        super("/event/confirm", ConfirmResult.class, callback);
        params.put("event_id", eventId);
        // Each value must be non-null, because BaseRequest encodes every param and a null one
        // makes the request fail with code -1.
        params.put("remark", remark);
        params.put("event_from", eventFrom);
    }
}
