/*
 * Hands tasks to the main looper through one shared executor and builds the handler lazily on the
 * first execute.
 */
package com.zentelio.miniworld.ad;

import android.os.Handler;
import android.os.Looper;

import com.zentelio.miniworld.ad.internal.SafeHandler;

import java.util.concurrent.Executor;

/**
 * Executor that posts to the Android main looper; an exception thrown by a task is printed by
 * SafeHandler instead of crashing the main thread.
 */
public class MainThread {
    private static volatile Handler handler;

    private static final Executor EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            Looper looper = Looper.getMainLooper();
            Handler h = handler;
            // The handler is rebuilt when none exists yet or it is bound to another looper. Two
            // threads racing here each create a handler, and both post to the main looper.
            if (h == null || h.getLooper() != looper) {
                h = new SafeHandler(looper, new Handler(looper));
                handler = h;
            }
            h.post(command);
        }
    };

    public static Executor get() {
        return EXECUTOR;
    }
}
