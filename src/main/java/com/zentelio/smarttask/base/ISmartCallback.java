/*
 * Receives an asynchronous task's result on success, or its error on failure.
 */
package com.zentelio.smarttask.base;

/**
 * Result of an asynchronous task.
 */
public interface ISmartCallback<T> {
    void onSucceed(T data);

    void onFailed(Throwable e);
}
