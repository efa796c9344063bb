/*
 * Callers set texts, button visibility and a listener through setters before showing.
 * onViewCreated copies them into the layout and keeps the layout's own labels wherever a text is
 * empty. onCancel sends a back press to the same cancel callback the cancel button uses.
 */
package com.zentelio.open.component.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.login.R;

/**
 * 通用确认弹窗：标题、可滚动的内容、确认/取消按钮和可选的"切换账号"按钮。
 * Each button closes the dialog, then tells the listener.
 */
public class AskConfirmDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onSure();

        void cancel();

        /**
         * The extra button (switch account); only shown after setExt(true).
         */
        default void onExt() {
        }
    }

    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * Cancel shows unless setCancelVisible(false) is called; the extra button stays hidden unless
     * setExt(true) is called.
     */
    private boolean cancelVisible = true;
    private boolean ext;
    private OnConfirmListener onConfirmListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MiniDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseDialogFragment.setDialogWidth(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ask_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tvAskTitle);
        TextView tvContent = view.findViewById(R.id.tvAskContent);
        TextView tvConfirm = view.findViewById(R.id.tvAskConfirm);
        TextView tvCancel = view.findViewById(R.id.tvAskCancel);
        TextView tvExt = view.findViewById(R.id.tvAskExt);

        tvTitle.setText(title);
        // Empty or null content hides the text view, so the dialog shrinks to title and buttons.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            // Lets long content scroll within the view's bounds.
            tvContent.setMovementMethod(new ScrollingMovementMethod());
        }
        // An empty text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        // GONE rather than INVISIBLE, so a hidden button takes no space.
        tvCancel.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        tvExt.setVisibility(ext ? View.VISIBLE : View.GONE);

        tvConfirm.setOnClickListener(v -> {
            // Dismiss runs first, so a listener that opens another dialog does so after this one
            // has started closing.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onSure();
            }
        });
        tvCancel.setOnClickListener(v -> {
            // dismiss is not a cancel, so the listener's cancel runs once here and not again from
            // onCancel.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.cancel();
            }
        });
        tvExt.setOnClickListener(v -> {
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onExt();
            }
        });
    }

    /**
     * Back press (when cancelable) counts as cancel.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Outside touches also end up here while the dialog is cancelable; button presses do not,
        // because they only dismiss.
        super.onCancel(dialog);
        if (onConfirmListener != null) {
            onConfirmListener.cancel();
        }
    }

    public void setTitle(String title) {
        // Setters only store values, which take effect when the view is created, so calling them
        // after the dialog shows changes nothing on screen.
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * Protected, so outside this package only subclasses can change the cancel label.
     */
    protected void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        // null is allowed; every button then just closes the dialog.
        this.onConfirmListener = onConfirmListener;
    }
}
