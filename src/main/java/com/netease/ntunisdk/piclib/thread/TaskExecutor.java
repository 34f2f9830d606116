/*
 * Runs Task objects on one shared, lazily built pool of four threads that queue their waiting work
 * in a static priority queue. execute records each task in TASK_POOL_MAP before handing it to the
 * pool, and that entry is what rejects a second submission until Task.onDone removes it. cancel()
 * cancels every recorded task, shuts the pool down and empties the queue; the next
 * getPriorityThreadPoolExecutor call then builds a fresh pool on the same queue instance.
 */
package com.netease.ntunisdk.piclib.thread;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static final String TAG = "TaskExecutor";

    private static final int PRIORITY_THREAD_COUNT = 4;
    /**
     * The one queue instance is handed to every pool built below, so a rebuilt pool keeps using
     * it.
     */
    private static final PriorityBlockingQueue<Runnable> priorityBlockingQueue = new PriorityBlockingQueue<>();
    // Current requesting pools with relationship between pool and tasks.
    public static final Map<Task<?>, ExecutorService> TASK_POOL_MAP = new ConcurrentHashMap<>();

    private static ExecutorService priorityThreadPoolExecutor;

    public static ExecutorService getExecutorPool() {
        return getPriorityThreadPoolExecutor();
    }

    public static ExecutorService getPriorityThreadPoolExecutor() {
        // Double-checked: the outer test skips the lock on the usual path, and the inner test
        // stops two threads that both saw a null or shut-down pool from each building one.
        if (priorityThreadPoolExecutor == null || priorityThreadPoolExecutor.isShutdown()) {
            synchronized (TaskExecutor.class) {
                if (priorityThreadPoolExecutor == null || priorityThreadPoolExecutor.isShutdown()) {
                    priorityThreadPoolExecutor = new ThreadPoolExecutor(
                            PRIORITY_THREAD_COUNT,
                            PRIORITY_THREAD_COUNT,
                            30, TimeUnit.MILLISECONDS,
                            priorityBlockingQueue);
                }
            }
        }
        return priorityThreadPoolExecutor;
    }

    public synchronized static void removePriorityBlockingQueue(Runnable runnable) {
        priorityBlockingQueue.remove(runnable);
    }

    public synchronized static void clearPriorityBlockingQueue() {
        priorityBlockingQueue.clear();
    }

    /**
     * Execute the task.
     *
     * @param task the task will be executed.
     * @param <T>  the type of return value;
     */
    public static <T> void execute(Task<T> task) {
        // Check if task has been executed already.
        if (TASK_POOL_MAP.get(task) != null) {
            // A task stays in the map from submission until its onDone runs, so a duplicate
            // submission in that window is logged and dropped.
            UniSdkUtils.e(TAG, "Task can only be executed once.");
            return;
        }

        ExecutorService executorPool = getExecutorPool();
        // Create relationship between task and the pool executor.
        TASK_POOL_MAP.put(task, executorPool);
        // Execute the task
        executorPool.execute(task);
    }

    public static void cancel() {
        // Each task.cancel() posts onCancel and onDone to the UI thread, so entries leave the map
        // later; the concurrent map lets this loop run while they are removed.
        for (Task task : TASK_POOL_MAP.keySet()) {
            task.cancel();
        }
        if (priorityThreadPoolExecutor != null) {
            priorityThreadPoolExecutor.shutdownNow();
        }

        priorityBlockingQueue.clear();
    }

}
