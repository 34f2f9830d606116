package com.netease.ntunisdk.piclib.thread;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cancellable background task whose result callbacks are delivered on the UI thread.
 *
 * @param <T>
 */
public abstract class Task<T> implements Runnable {

    private static final String TAG = "Task";

    // Values used for indicating task state. The monotonically increasing
    // order of state indices allows simple order comparisons.
    private final int NEW = 0;
    /**
     * Order matters: cancel(), isCanceled() and isDone() compare states with > and >=, so any new
     * state must keep this ordering.
     */
    private final int RUNNING = 1;
    private final int EXCEPTIONAL = 2;
    private final int COMPLETING = 3;
    private final int CANCELLED = 4;
    private final int INTERRUPTED = 5;
    // The run state of this task, initially NEW.
    // Possible state transitions:
    // NEW -> RUNNING -> COMPLETING
    // NEW -> RUNNING -> EXCEPTIONAL
    // NEW -> CANCELLED
    // NEW -> RUNNING -> CANCELLED -> INTERRUPTED
    private final AtomicInteger state = new AtomicInteger(NEW);
    // The thread running the task. It is interrupted when the task is cancelled.
    private volatile Thread runner;

    @Override
    public void run() {
        // Move from new to running. If it fails, stop immediately.
        if (!state.compareAndSet(NEW, RUNNING)) {
            // Reached when cancel() came first or the task was already started. No callback is
            // sent here, because cancel() has already queued onCancel and onDone.
            return;
        }
        // Try to run task on runner.
        runner = Thread.currentThread();
        try {
            // A cancel during this call interrupts the runner. Blocking calls then throw
            // InterruptedException; otherwise the result is computed and then dropped by the check
            // below.
            final T result = doInBackground();
            // Move from running to completing. If it fails, stop immediately.
            if (!state.compareAndSet(RUNNING, COMPLETING)) {
                // The task was cancelled while running, so the result is discarded and onSuccess
                // is not delivered.
                return;
            }

            // Deliver result to uiThreadExecutor.
            UiThreadExecutor.getUiThreadExecutor().execute(() -> {
                onSuccess(result);
                onDone();
            });
        } catch (InterruptedException e) {
            // After a cancel, this only records the interruption; cancel() has already queued
            // onCancel and onDone.
            UniSdkUtils.e(TAG, "run e: " + e.getMessage());
            // Move from cancelled to interrupted.
            state.compareAndSet(CANCELLED, INTERRUPTED);
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "run throwable: " + t.getMessage());
            // Move from running to exceptional. If it fails, stop immediately.
            if (!state.compareAndSet(RUNNING, EXCEPTIONAL)) {
                // The task was cancelled, so the error is not reported.
                return;
            }
            // Deliver exception to uiThreadExecutor.
            UiThreadExecutor.getUiThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    onFailure(t);
                    onDone();
                }
            });
        }

    }

    /**
     * If possible, cancel this task.
     */
    public void cancel() {
        // Check state
        synchronized (state) {
            // Completing, failed or already cancelled tasks are left alone, so calls after the
            // first do nothing.
            // Move to CANCELLED, unless run() moved the state on in between.
            int current;
            do {
                current = state.get();
                if (current > RUNNING) {
                    return;
                }
            } while (!state.compareAndSet(current, CANCELLED));
        }
        // Try to interrupt runner.
        if (runner != null) {
            // Null if the task has not started yet. In that case run() finds CANCELLED and never
            // calls doInBackground.
            runner.interrupt();
        }
        // Remove from the waiting queue and dispatch onCancel on the UI thread.
        UiThreadExecutor.getUiThreadExecutor().execute(() -> {
            // A task still waiting in the pool's queue is dropped, so it never takes a worker
            // thread.
            TaskExecutor.removePriorityBlockingQueue(this);
            onCancel();
            onDone();
        });
    }

    /**
     * @return true if this task is currently running.
     */
    public boolean isRunning() {
        return state.get() == RUNNING;
    }

    /**
     * @return true if this task is canceled.
     */
    public boolean isCanceled() {
        // INTERRUPTED counts as cancelled too.
        return state.get() >= CANCELLED;
    }

    /**
     * @return true if this task completed or an exception was thrown or
     * was canceled. in all that cases, will return true is this method.
     */
    public boolean isDone() {
        // True for COMPLETING even before onSuccess has run on the UI thread.
        return state.get() > RUNNING;
    }

    /**
     * Perform a computation on a background thread, converting the input into the output.
     *
     * @return an output value.
     */
    public abstract T doInBackground() throws Throwable;

    /**
     * On call after the task was successfully.
     *
     * @param result the output value of {@link #doInBackground()}.
     */
    public abstract void onSuccess(T result);

    /**
     * On call after the task faild to exectue.
     *
     * @param throwable the exception value of {@link #doInBackground()}.
     */
    public abstract void onFailure(Throwable throwable);

    /**
     * On call after the task was cancelled.
     */
    public abstract void onCancel();

    /**
     * When the task is finished, whatever success or faild or cancelld;
     */
    protected void onDone() {
        // When task has been done, remove relationship.
        TaskExecutor.TASK_POOL_MAP.remove(this);
    }

}
