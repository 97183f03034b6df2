/*
 * Runs tasks on one shared background thread, one at a time, in the order they were submitted.
 */
package com.jalnoren.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, one after another.
 */
public final class BBThreadManager {
    private static final BBThreadManager INSTANCE = new BBThreadManager();

    /**
     * With a single thread, a slow task holds back every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BBThreadManager() {
    }

    public static BBThreadManager getInstance() {
        return INSTANCE;
    }

    public void run(Runnable task) {
        executor.execute(task);
    }
}
