/*
 * Posts event_id to the cancel path; the answer's data is parsed as CancelResult and handed to the
 * callback on the main thread.
 */
package com.netease.payconfirm.http.request;

import com.netease.payconfirm.http.base.BaseRequest;
import com.netease.payconfirm.http.base.ResponseCallback;
import com.netease.payconfirm.http.model.CancelResult;

/**
 * Cancels an event.
 */
public class CancelRequest extends BaseRequest<CancelResult> {

    public CancelRequest(final String eventId, final ResponseCallback<CancelResult> callback) {
        super("/event/cancel", CancelResult.class, callback);
        params.put("event_id", eventId);
    }
}
