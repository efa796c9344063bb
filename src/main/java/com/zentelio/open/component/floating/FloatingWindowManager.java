/*
 * Adds a floating ball over an Activity's content area and opens the user center dialog when the
 * ball is tapped. getInstance keeps a single manager and points it at an Activity, which it holds
 * weakly. When the Activity changes, the manager forgets the old ball, so the next show builds a
 * new ball for the new Activity. setUserInfo stores the token that each later tap passes to a
 * fresh dialog; a tap before any setUserInfo passes null. show does its view work on the UI thread
 * and does nothing once the Activity is gone or finishing.
 */
package com.zentelio.open.component.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zentelio.open.component.user.UserCenterDialog;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.verify.UToken;

import java.lang.ref.WeakReference;

/**
 * 游戏内悬浮球：贴在 Activity 内容区左侧，点击打开个人中心。
 */
public class FloatingWindowManager {

    private static FloatingWindowManager instance;

    /**
     * Weak, so a destroyed Activity reads back as null and show then returns without touching
     * views.
     */
    private WeakReference<Activity> activityRef;
    private UToken userInfo;
    private ImageView floatView;

    private FloatingWindowManager() {
    }

    /**
     * One manager; each call points it at the given Activity.
     */
    public static synchronized FloatingWindowManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        instance.attach(activity);
        return instance;
    }

    private void attach(Activity activity) {
        Activity current = activityRef == null ? null : activityRef.get();
        // Compares references: calling again with the same Activity keeps the existing ball, so
        // repeated getInstance calls never add a second one to it.
        if (current != activity) {
            // The ball of a previous Activity goes with that Activity.
            floatView = null;
            activityRef = new WeakReference<>(activity);
        }
    }

    public void setUserInfo(UToken userInfo) {
        this.userInfo = userInfo;
    }

    public void show() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // A ball that was already added is only made visible again; no second ball is added
            // while floatView is set.
            if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            floatView = new ImageView(activity);
            floatView.setImageResource(R.drawable.ic_floating_ball);
            // 48 dp converted to pixels; for example, density 3.0 gives a 144 px square.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            // The listener captures this Activity, so a tap opens the dialog on the Activity that
            // owns the ball.
            floatView.setOnClickListener(v -> openUserCenter(activity));
            content.addView(floatView, lp);
        });
    }

    private void openUserCenter(Activity activity) {
        // The dialog needs a support FragmentManager, so on a plain Activity a tap does nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        UserCenterDialog dialog = new UserCenterDialog();
        dialog.setUserInfo(userInfo);
        dialog.reallyShow(((FragmentActivity) activity).getSupportFragmentManager(), "user_center", null);
    }
}
