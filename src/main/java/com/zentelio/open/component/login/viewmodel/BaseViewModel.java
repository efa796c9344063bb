/*
 * Turns loading and toast messages into LiveData that the dialog observes, and runs follow-up
 * actions after a toast on the main thread. showLoading starts loading with a message.
 * handleToastWithLoading ends the loading, posts the toast and, only on success, schedules the
 * follow-up, which onCleared cancels if it has not yet run.
 */
package com.zentelio.open.component.login.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Publishes loading and toast events for BaseDialogFragment. Callers run on SDK and network
 * threads, so the events are posted to the main thread.
 */
public abstract class BaseViewModel extends ViewModel {

    /**
     * Delay between the toast and the follow-up action, so the toast is seen before the page
     * changes.
     */
    private static final long AFTER_TOAST_DELAY = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The loading message while loading shows; null when it ends.
     */
    private final MutableLiveData<String> loading = new MutableLiveData<>();
    private final MutableLiveData<String> toast = new MutableLiveData<>();

    public LiveData<String> getLoading() {
        return loading;
    }

    public LiveData<String> getToast() {
        return toast;
    }

    protected void showLoading(String msg) {
        // postValue keeps only the latest value until the main thread delivers it, so a loading
        // start that is quickly followed by its end may reach observers as null alone.
        loading.postValue(msg);
    }

    protected void handleToastWithLoading(String msg, boolean success) {
        handleToastWithLoading(msg, success, null);
    }

    /**
     * Ends the loading and shows the toast. After a short delay, a successful call runs after on
     * the main thread.
     */
    protected void handleToastWithLoading(String msg, boolean success, Runnable after) {
        loading.postValue(null);
        // Posted the same way, so two toasts posted before the main thread runs arrive as the last
        // one only.
        toast.postValue(msg);
        // A failed call or a null action schedules nothing; the toast still shows.
        if (success && after != null) {
            mainHandler.postDelayed(after, AFTER_TOAST_DELAY);
        }
    }

    @Override
    protected void onCleared() {
        // Drops any follow-up still inside its 500 ms delay, so nothing runs after the view model
        // is cleared.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
