/*
 * Subclasses supply a view model. onCreate wires its loading and toast LiveData to a private
 * loading dialog and to toasts before any view exists. onStart sizes the window and marks the
 * owner shown, and onStop closes loading and marks it hidden. onDestroy calls release, which drops
 * posted callbacks and ends the owner. Subclasses can post delayed UI work on the shared handler,
 * and release drops it.
 */
package com.zentelio.open.component.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.DialogLifecycleOwner;
import com.zentelio.open.component.util.DialogShowHelper;
import com.zentelio.open.login.R;

/**
 * Base of the SDK dialogs: a no-title dialog on a transparent window that shows its view model's
 * loading and toast events. lifecycleOwner follows the dialog: active only while it shows.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Owner the subclasses observe with. A DialogLifecycleOwner by default; a subclass may put its
     * own in setupViewModel.
     */
    protected LifecycleOwner lifecycleOwner;
    /**
     * True between onStart and onStop.
     */
    protected boolean isShowing;
    protected Handler handler = new Handler(Looper.getMainLooper());

    private Dialog loadingDialog;

    /**
     * Creates the view model and registers the observers. Runs in onCreate, before onCreateView.
     */
    protected abstract void setupViewModel();

    protected abstract BaseViewModel getViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MiniDialog);
        // Created fresh before setupViewModel, so a subclass sees a non-null owner there and may
        // replace it.
        lifecycleOwner = new DialogLifecycleOwner();
        setupViewModel();
        // Read after setupViewModel so the subclass has created it; a null view model skips the
        // shared observers.
        BaseViewModel vm = getViewModel();
        if (vm != null) {
            // Bound to lifecycleOwner rather than the fragment, so delivery follows that owner's
            // state.
            vm.getLoading().observe(lifecycleOwner, this::showLoading);
            vm.getToast().observe(lifecycleOwner, this::showToast);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing waits for onStart, when the dialog and its window exist.
        setDialogWidth(getDialog());
        isShowing = true;
        if (lifecycleOwner instanceof DialogLifecycleOwner) {
            ((DialogLifecycleOwner) lifecycleOwner).onShow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
        // Closed on every stop so a loading dialog never outlives the hidden fragment.
        hideLoading();
        if (lifecycleOwner instanceof DialogLifecycleOwner) {
            ((DialogLifecycleOwner) lifecycleOwner).onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Shows the dialog once under tag, checked on the main thread; the result goes to callback.
     */
    public void reallyShow(FragmentManager fm, String tag, DialogShowHelper.Callback callback) {
        DialogShowHelper.showOnce(this, fm, tag, callback);
    }

    /**
     * The dialog window takes the card's width; the height follows the content.
     */
    public static void setDialogWidth(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // The width is a dimension resource in pixels, shared by every dialog that calls this.
            window.setLayout(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.mini_dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void showToast(String msg) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context lets the toast stay up even if the dialog closes right after.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null message ends the loading.
     */
    private void showLoading(String msg) {
        // The view model posts null to end loading, and any text to start it or change its
        // message.
        if (msg == null) {
            hideLoading();
            return;
        }
        Context context = getContext();
        // Loading text that arrives while the dialog is stopped is dropped, not shown later.
        if (context == null || !isShowing) {
            return;
        }
        // Created once and reused; only its text changes between calls.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.MiniLoadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        ((TextView) loadingDialog.findViewById(R.id.tvLoadingMsg)).setText(msg);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Drops pending posts, closes the loading and ends lifecycleOwner. Subclasses call
     * super.release().
     */
    protected void release() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        // Dropping the reference lets the loading dialog and its context be collected.
        loadingDialog = null;
        if (lifecycleOwner instanceof DialogLifecycleOwner) {
            ((DialogLifecycleOwner) lifecycleOwner).onDestroy();
        }
    }
}
