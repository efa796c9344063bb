/*
 * Shows guidance for accounts without a bound phone by putting the manual-handling mailbox into a
 * string resource. It sets no listeners, and its button-state hook does nothing.
 */
package com.zentelio.open.component.signout.page;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.page.BaseLoginPage;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.login.R;

/**
 * 手机未绑定的人工处理指引页面。
 * <p>
 * 仅负责邮箱指引展示，不处理任何按钮事件。
 * </p>
 */
public class InsecureManualPage extends BaseLoginPage {

    private TextView tvManualMailbox;

    public InsecureManualPage(View rootView,
                              LoginViewModel viewModel,
                              OnPageSwitchListener pageSwitchListener) {
        super(null, rootView, null, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        tvManualMailbox = rootView.findViewById(R.id.tvManualMailbox);
    }

    public void updateData(@Nullable String manualMailbox) {
        // Relies on tvManualMailbox from initViews. The mailbox, which may be null, is passed as
        // the format argument of sign_out_manual_mailbox.
        tvManualMailbox.setText(rootView.getContext().getString(R.string.sign_out_manual_mailbox, manualMailbox));
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void updateButtonState() {
    }
}
