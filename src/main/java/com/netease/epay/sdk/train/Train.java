/*
 * Binds a Ticket to an activity. On exe it sends the ticket's path and body through HttpClient and
 * has the answer parsed into the ticket's type. A parsed answer goes straight to the receiver's
 * success. A failure is first offered to the receiver's fall, tagged NET_ERROR or SERVER_FAIL, and
 * the boolean fall returns decides whether the default handling still runs. Call of before exe; if
 * it is skipped, a null activity is passed to the request.
 */
package com.netease.epay.sdk.train;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * A request described by a Ticket (path, body, answer type), sent for an activity:
 * Train.get(ticket).of(activity).exe(receiver).
 */
public class Train<T> {
    private final Ticket<T> ticket;
    private FragmentActivity activity;

    private Train(Ticket<T> ticket) {
        this.ticket = ticket;
    }

    public static <T> Train<T> get(Ticket<T> ticket) {
        return new Train<>(ticket);
    }

    public Train<T> of(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public void exe(final IReceiver<T> receiver) {
        HttpClient.startRequest(ticket.path(), ticket.params(), false, activity, new AbsNetCallback<T>(ticket.type) {
            @Override
            public void success(FragmentActivity activity, T t) {
                receiver.success(t);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return receiver.fall(response, HttpClient.isNetError(response)
                        ? IReceiver.OtherCase.NET_ERROR : IReceiver.OtherCase.SERVER_FAIL);
            }
        });
    }

    /** One kind of request: its path, its body and the type of its answer. */
    public abstract static class Ticket<T> {
        final Class<T> type;

        protected Ticket(Class<T> type) {
            this.type = type;
        }

        public abstract String path();

        /**
         * The default body holds only what JsonBuilder builds. A ticket that needs more fields
         * overrides this method, and it is called afresh on each exe.
         */
        public JSONObject params() {
            return new JsonBuilder().build();
        }
    }
}
