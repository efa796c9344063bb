/*
 * Eager singleton that forwards netThreads to ThreadService, so work sent through either class
 * runs on the same three threads.
 */
package com.zentelio.minicore.thread;

import java.util.concurrent.Executor;

/**
 * Same pool as {@link ThreadService}, under the name some callers use.
 */
public class ThreadServiceWrapper {
    private static final ThreadServiceWrapper INSTANCE = new ThreadServiceWrapper();

    private ThreadServiceWrapper() {
    }

    public static ThreadServiceWrapper get() {
        return INSTANCE;
    }

    public Executor netThreads() {
        return ThreadService.get().netThreads();
    }
}
