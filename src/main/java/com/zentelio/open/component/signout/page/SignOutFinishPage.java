/*
 * Ends the flow after deletion. It sets the exit button to log out through the SDK, and hides the
 * header close button when the page is entered.
 */
package com.zentelio.open.component.signout.page;

import android.view.View;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.page.BaseLoginPage;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.MNWSDK;

/**
 * 注销完成页面。
 * <p>
 * 展示注销完成提示并提供登出按钮。
 * </p>
 */
public class SignOutFinishPage extends BaseLoginPage {

    private View ivClose;
    private View btnExit;

    public SignOutFinishPage(View rootView,
                             LoginViewModel viewModel,
                             OnPageSwitchListener pageSwitchListener) {
        super(null, rootView, null, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        // Found by the same id on the same dialog root as the dialog's own close button, so this
        // is the same view.
        ivClose = rootView.findViewById(R.id.ivClose);
        btnExit = rootView.findViewById(R.id.btnExit);
    }

    @Override
    protected void setupListeners() {
        btnExit.setOnClickListener(v -> {
            MNWSDK.getInstance().onLogout();
        });
    }

    @Override
    public void updateButtonState() {
        ivClose.setVisibility(View.GONE);
    }
}
