/*
 * Wraps one LifecycleRegistry so that LiveData observers bound to it are active only while the
 * dialog shows. LiveData delivers to an observer only when its lifecycle is at least STARTED, and
 * removes the observer on DESTROYED.
 */
package com.zentelio.open.component.login.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Lifecycle that follows a dialog rather than its fragment: CREATED when made, RESUMED while the
 * dialog shows, back to CREATED when hidden and DESTROYED on release. Driven by BaseDialogFragment
 * on the main thread.
 */
public class DialogLifecycleOwner implements LifecycleOwner {

    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public DialogLifecycleOwner() {
        // Starts at CREATED, so observers added before the first onShow stay inactive until it is
        // called.
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    public void onShow() {
        moveTo(Lifecycle.State.RESUMED);
    }

    public void onHide() {
        moveTo(Lifecycle.State.CREATED);
    }

    public void onDestroy() {
        moveTo(Lifecycle.State.DESTROYED);
    }

    private void moveTo(Lifecycle.State state) {
        // A destroyed registry cannot move again.
        if (registry.getCurrentState() != Lifecycle.State.DESTROYED) {
            // Moving from CREATED to RESUMED dispatches ON_START and then ON_RESUME; moving back
            // dispatches ON_PAUSE and then ON_STOP.
            registry.setCurrentState(state);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
