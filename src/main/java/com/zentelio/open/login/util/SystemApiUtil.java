/*
 * Android system helpers: ending the app from an activity, and playing a short horizontal shake
 * animation on a view.
 */
package com.zentelio.open.login.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

/**
 * 描述:所有和系统相关之工具类，这里统一处理屏蔽差异
 */
public class SystemApiUtil {

    /***
     * 退出游戏
     */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            try {
                // Finishes the activity's task stack, removes the task, then kills the app's own
                // process; any throwable is only printed.
                activity.finishAffinity();
                activity.finishAndRemoveTask();
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /***
     * view抖动动画
     */
    public static void shakeView(View view) {
        if (view == null) return;
        // Offsets shrink from 15 to 4 and end at 0, so over 350 ms the view shakes and returns to
        // where it started.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, 15, -15, 10, -10, 4, -4, 0);
        shakeAnimator.setDuration(350);
        shakeAnimator.start();
    }

}
