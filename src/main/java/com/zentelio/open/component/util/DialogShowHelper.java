/*
 * Shows a DialogFragment once per tag from any thread by posting the work to the main thread. The
 * posted task checks the FragmentManager for a destroyed host, then for saved state, then for an
 * existing fragment with the tag, before calling showNow. An IllegalStateException becomes FAILED,
 * and the outcome then goes to the optional callback on the main thread.
 */
package com.zentelio.open.component.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DialogShowHelper {

    /**
     * 弹窗显示的处理结果
     */
    public enum Result {
        /**
         * 弹窗已显示
         */
        SHOWN,
        /**
         * 该标签的弹窗已在显示
         */
        ALREADY_SHOWING,
        /**
         * FragmentManager处于 state saved 状态
         */
        STATE_SAVED,
        /**
         * FragmentHost已销毁
         */
        HOST_DESTROYED,
        /**
         * 显示时抛出 IllegalStateException 导致的失败
         */
        FAILED
    }

    public interface Callback {
        void onResult(Result result);
    }

    private static final String TAG = "DialogShowHelper";
    /**
     * The handler is bound to the main looper, so each posted task runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程中检查 FragmentManager 状态后，显示一次Dialog框，结果通过回调返回
     */
    public static void showOnce(final DialogFragment fragment, final FragmentManager fragmentManager, final String tag,
                                final Callback callback) {
        //在主线程中执行
        MAIN_HANDLER.post(() -> {
            Result result;
            try {
                if (fragmentManager.isDestroyed()) {
                    result = Result.HOST_DESTROYED;
                } else if (fragmentManager.isStateSaved()) {
                    result = Result.STATE_SAVED;
                } else if (fragmentManager.findFragmentByTag(tag) != null) {
                    result = Result.ALREADY_SHOWING;
                } else {
                    //立即显示
                    fragment.showNow(fragmentManager, tag);
                    // showNow commits at once, so a later posted call with the same tag finds this
                    // fragment and gets ALREADY_SHOWING.
                    result = Result.SHOWN;
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "Unable to show dialog with tag: " + tag, e);
                result = Result.FAILED;
            }
            // With a null callback the result is dropped, though failures are still logged.
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    private DialogShowHelper() {
    }
}
