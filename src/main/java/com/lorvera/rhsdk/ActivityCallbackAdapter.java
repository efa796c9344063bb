/*
 * MNWSDK holds at most one adapter, set through setActivityCallback and dropped by clear, and
 * calls these five hooks from its matching lifecycle methods.
 */
package com.lorvera.rhsdk;

import android.content.Intent;

/**
 * 宿主 Activity 生命周期回调的空实现; MNWSDK forwards the host Activity's lifecycle to it.
 * Subclasses override only what they need.
 */
public class ActivityCallbackAdapter {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
}
