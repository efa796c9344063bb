/*
 * Handler on the given looper that passes every message to the target handler's dispatchMessage
 * and prints any Exception thrown, so it does not leave the looper.
 */
package com.zentelio.miniworld.ad.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    final Handler target;

    public SafeHandler(Looper looper, Handler target) {
        super(looper);
        this.target = target;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            target.dispatchMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
