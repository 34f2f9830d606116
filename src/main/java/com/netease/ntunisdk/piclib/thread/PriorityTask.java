/*
 * Gives tasks a priority equal to their creation time and reverses the natural order, so a
 * priority queue yields the newest task first.
 */
package com.netease.ntunisdk.piclib.thread;

/**
 * A task that the pool's queue orders by priority: the higher (a later request time) starts
 * first, so that what the user looks at now loads before what scrolled away.
 *
 * @param <T> the type of the result
 */
public abstract class PriorityTask<T> extends Task<T> implements Comparable<PriorityTask<?>> {

    public long priority = System.currentTimeMillis();

    @Override
    public int compareTo(PriorityTask<?> other) {
        // The arguments are swapped, so a task with priority 200 sorts before one with 100.
        return Long.compare(other.priority, priority);
    }
}
