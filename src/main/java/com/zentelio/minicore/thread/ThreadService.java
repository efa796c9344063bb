/*
 * Lazily created singleton with one fixed pool of three threads; extra tasks wait in the pool's
 * queue, and nothing in this class shuts the pool down.
 */
package com.zentelio.minicore.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background thread pool for network and IO work.
 */
public class ThreadService {
    private final ExecutorService netThreads = Executors.newFixedThreadPool(3);

    private ThreadService() {
    }

    public static ThreadService get() {
        return Holder.INSTANCE;
    }

    /**
     * Returned as Executor, a type with no shutdown method.
     */
    public Executor netThreads() {
        return netThreads;
    }

    private static class Holder {
        private static final ThreadService INSTANCE = new ThreadService();
    }
}
