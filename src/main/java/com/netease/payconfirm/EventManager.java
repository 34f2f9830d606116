/*
 * Queues payment-confirmation events and shows them one at a time in a confirm dialog. addEvent
 * drops duplicate ids, appends the id to an ordered list and records its source in a map. It then
 * either notifies the game or calls showNextEvent. showNextEvent fetches the detail of the head
 * event: state 0 claims it as currentEventId and shows a dialog supplied by the callback, while
 * any other result drops the event and tries the next. The dialog buttons send cancel or confirm
 * requests, and closeDialog removes the current event and starts the next, so the queue drains as
 * dialogs close.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;

import com.netease.payconfirm.http.base.Response;
import com.netease.payconfirm.http.base.ResponseCallback;
import com.netease.payconfirm.http.model.CancelResult;
import com.netease.payconfirm.http.model.ConfirmResult;
import com.netease.payconfirm.http.model.EventDetail;
import com.netease.payconfirm.http.params.EventDetailParams;
import com.netease.payconfirm.http.request.CancelRequest;
import com.netease.payconfirm.http.request.ConfirmRequest;
import com.netease.payconfirm.http.request.EventDetailRequest;
import com.netease.payconfirm.widget.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EventManager sInstance;

    /**
     * One listener serves every dialog; it reads currentEventId when the button is clicked, not
     * when the dialog was built.
     */
    final DialogStatusChangedListener dialogListener = new DialogStatusChangedListener() {

        @Override
        public void onCancel(final Dialog dialog) {
            LogUtil.info("onCancel clicked");
            new CancelRequest(currentEventId, new ResponseCallback<CancelResult>() {
                @Override
                public void onResponse(final Response<CancelResult> response) {
                    if (!response.success) {
                        callback.showToast(activity, response.message);
                    }
                }
            }).send();
            // Cancel closes the dialog and advances the queue at once, without waiting for the
            // server; a failed cancel only shows a toast.
            closeDialog(dialog);
        }

        @Override
        public void onConfirm(final Dialog dialog) {
            LogUtil.info("onConfirm clicked");
            // The source recorded by putEvent is looked up here, because only the id is kept as
            // current.
            final EventInfo eventInfo = eventInfos.get(currentEventId);
            // add eventFrom to record entity, if null, pls set the default value "unknown"
            new ConfirmRequest(currentEventId, "", (eventInfo == null) ? "unknown" : eventInfo.eventFrom, new ResponseCallback<ConfirmResult>() {
                @Override
                public void onResponse(final Response<ConfirmResult> response) {
                    if (response.success) {
                        closeDialog(dialog);
                    } else {
                        int code = response.code;
                        // Codes 1500 and 1501 close the dialog, with a toast only when the server
                        // sent a message. Any other failure leaves the dialog open so the user can
                        // press confirm again.
                        if (code == 1500 || code == 1501) {
                            if (!TextUtils.isEmpty(response.message)) {
                                callback.showToast(activity, response.message);
                            }
                            closeDialog(dialog);
                        } else {
                            // 这里的toast使用response中返回的信息，而非本地使用的字符串
                            callback.showToast(activity, response.message);
                        }
                    }
                }
            }).send();
        }
    };


    public static EventManager getInstance() {
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Set from outside. callback is dereferenced without null checks in the paths shown, so it
     * must be set before events arrive.
     */
    Activity activity;
    ConfirmCallback callback;

    boolean enabled = false;
    /**
     * Set from outside; while true, addEvent drops events whose source is "3".
     */
    boolean inBackground = false;

    private EventManager() {
        currentEventId = null;
        dialog = null;
    }

    /**
     * Insertion order decides display order, and index 0 is always the next event fetched. The map
     * holds each queued event's source by id.
     */
    private final List<String> eventIds = new ArrayList<String>();
    private final Map<String, EventInfo> eventInfos = new ConcurrentHashMap<String, EventInfo>();
    private String currentEventId;
    ConfirmDialogInterface dialog;


    private synchronized void removeFromQueue(final String eventId) {
        eventIds.remove(eventId);
        eventInfos.remove(eventId);
    }

    private synchronized void putEvent(final String eventId, final String eventFrom) {
        eventIds.add(eventId);
        eventInfos.put(eventId, new EventInfo(eventId, eventFrom));
    }

    /**
     * The dialog is closed only when it shows this very event; closeDialog then starts the next
     * one.
     */
    public synchronized void removeEvent(final String eventId) {
        removeFromQueue(eventId);
        if (isDialogShowing() && TextUtils.equals(eventId, currentEventId)) {
            closeDialog(dialog.getDialog());
        }
    }


    public synchronized void addEvent(final String eventId, final String eventFrom) {
        LogUtil.info(String.format("Enter addEvent, eventId = %s, eventFrom = %s", eventId, eventFrom));
        // Dropped events are not queued, so they won't appear after the app returns to the
        // foreground.
        if (inBackground && "3".equals(eventFrom)) {
            LogUtil.info("receive eventId in background, ignore");
            return;
        }

        // 这里去重一下eventId
        if (!eventIds.contains(eventId)) {
            putEvent(eventId, eventFrom);
            // While a dialog is showing, the new event just waits in the queue until closeDialog
            // calls showNextEvent.
            if (!isDialogShowing()) {
                // In notify-game mode the event stays queued and only the game is told; nothing is
                // shown from here.
                if (Config.getInstance().isNotifyGameMode()) {
                    LogUtil.info("EventManager", "Enter notifyGame");
                    callback.notifyGameEventReached();
                } else {
                    showNextEvent();
                }
            } else {
                LogUtil.warn("dialog is showing, notifyNewEventArrived ignore");
            }
        } else {
            LogUtil.warn("event has been in the queue, addEvent ignore");
        }
    }


    synchronized void showNextEvent() {
        if (!eventIds.isEmpty()) {
            // The head is read but not removed; it stays queued while its dialog shows and leaves
            // only through closeDialog or removeEvent.
            final String eventId = eventIds.get(0);
            new EventDetailRequest(new EventDetailParams(eventId), new ResponseCallback<EventDetail>() {
                @Override
                public void onResponse(final Response<EventDetail> response) {
                    // Under the manager's lock, so that addEvent or removeEvent on another thread
                    // cannot find the event claimed before its dialog shows and reset both.
                    synchronized (EventManager.this) {
                        if (response.success && response.data != null
                                && response.data.state == 0) {
                            // With no activity, the event stays at the head and currentEventId
                            // remains unset, so a later showNextEvent can retry it.
                            if (activity == null) {
                                return;
                            }
                            // Another response has already claimed the dialog; this one is ignored
                            // and its event stays queued.
                            if (currentEventId != null) {
                                LogUtil.info("EventManager", "当前已显示弹框，不可再次调用");
                                return;
                            }
                            currentEventId = eventId;
                            final String ok = activity.getString(R.string.netease_push_manage__ok);
                            final String cancel = activity.getString(R.string.netease_push_manage__cancel);
                            final Activity hostTop = callback.getTopActivity();
                            // 如果Activity已结束，使用内部持有的activity替换，以保证弹窗正常展示
                            final Activity topActivity;
                            // isDestroyed is checked only from API 17 on; on older versions a
                            // finishing check alone decides.
                            if (hostTop == null || (hostTop != null
                                    && (hostTop.isFinishing() || (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && hostTop.isDestroyed())))) {
                                topActivity = activity;
                            } else {
                                topActivity = hostTop;
                            }
                            // The dialog is stored before it shows, so isDialogShowing may briefly
                            // see an event id with a dialog that is not yet showing, and reset
                            // both.
                            dialog = callback.obtainConfirmDialog(topActivity);
                            final String content = response.data.content;
                            // The dialog is configured and shown on the UI thread. Responses come
                            // on the main thread, where this runs at once, still under the lock.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMessage(content);
                                    dialog.setConfirmText(ok);
                                    dialog.setCancelText(cancel);
                                    dialog.setDialogStatusChangedListener(dialogListener);
                                    dialog.show();
                                }
                            });
                        } else {
                            // A failed request, missing data or a non-zero state drops the event
                            // and moves on. Each pass removes one id, so the chain ends when the
                            // queue empties.
                            removeEvent(eventId);
                            showNextEvent();
                        }
                    }
                }
            }).send();
        }
    }

    /**
     * Besides answering, this repairs stale state. If currentEventId is "e1" but the dialog is no
     * longer showing, it clears the id, dismisses and drops the dialog, and returns false. It
     * returns true only when an event id is set and its dialog is showing.
     */
    final boolean isDialogShowing() {
        boolean isShowingDialogWithEvent = !TextUtils.isEmpty(currentEventId);
        boolean isDialogShowing = dialog != null && dialog.isShowing();
        if (isShowingDialogWithEvent && !isDialogShowing) {
            // 弹框被强杀可能会走到这里
            currentEventId = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return false;
        }

        return isShowingDialogWithEvent;
    }


    /**
     * dialogToCompare is the dialog whose button was pressed, which may differ from the recorded
     * one.
     */
    private synchronized void closeDialog(final Dialog dialogToCompare) {
        if (!isDialogShowing()) {
            LogUtil.info("EventManager", "当前未显示弹框");
            return;
        }

        final Dialog showingDialog = dialog.getDialog();
        if (showingDialog != dialogToCompare) {
            // 这里可以走进来是因为弹框被杀并新建了一个导致
            LogUtil.warn("EventManager", "当前显示的弹框与记录的弹框不一致");
            // The pressed dialog is dismissed as well, so neither the recorded dialog nor the
            // pressed one stays on screen.
            dialogToCompare.dismiss();
        }

        dialog.dismiss();
        dialog = null;


        // The event is removed while currentEventId still holds its id, since the id is the key
        // for both the list and the map.
        removeFromQueue(currentEventId);
        currentEventId = null;
        showNextEvent();
    }


    /**
     * Keeps the event's source so that the confirm request can send it.
     */
    static final class EventInfo {
        private String eventId;
        String eventFrom;

        private EventInfo(String eventId, String eventFrom) {
            this.eventId = eventId;
            this.eventFrom = eventFrom;
        }
    }
}
