/*
 * Holds the final confirmation for account deletion. Pressing the button asks the view model to
 * delete the account. The callback passed along clears the stored user info through
 * MiniLoginController and then shows the finish page.
 */
package com.zentelio.open.component.signout.page;

import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.page.BaseLoginPage;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.signout.SignOutDialog;
import com.zentelio.open.login.R;
import com.zentelio.open.login.core.MiniLoginController;

/**
 * 注销确认页面。
 * <p>
 * 提供最终确认按钮，触发注销接口并切换到完成页。
 * </p>
 */
public class SignOutConfirmPage extends BaseLoginPage {

    private TextView btnConfirmSignOut;

    public SignOutConfirmPage(View rootView,
                              LoginViewModel viewModel,
                              OnPageSwitchListener pageSwitchListener) {
        super(null, rootView, null, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        btnConfirmSignOut = rootView.findViewById(R.id.btnConfirmSignOut);
    }

    @Override
    protected void setupListeners() {
        btnConfirmSignOut.setOnClickListener(v -> viewModel.delAccount(() -> {
            if (pageSwitchListener != null) {
                // Runs inside the deletion callback, before the switch to the finish page.
                MiniLoginController.getInstance().clearUserInfo();
                pageSwitchListener.onSwitchToPage(SignOutDialog.PAGE_FINISH);
            }
        }));
    }

    @Override
    public void updateButtonState() {
    }
}
