/*
 * Drives the reset-password form: a new-password field, a confirm field and a submit button that
 * is enabled only while both fields hold text. On submit the input is checked locally, and only if
 * it passes are both texts handed to the view model's resetPassword; the outcome is left to the
 * view model. clearListeners removes what setupListeners attached, and reset empties the fields
 * and then recomputes the button state.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

/**
 * 重置密码页面
 * <p>
 * 忘记密码验证通过后输入新密码和确认密码；成功后回到账号登录页。
 */
public class ResetPasswordPage extends BaseLoginPage {

    private ClearEditText cetResetPassword;
    private ClearEditText cetResetConfirmPassword;
    private TextView btnResetSubmit;

    public ResetPasswordPage(View rootView,
                             LoginViewModel viewModel, OnPageSwitchListener listener) {
        super(null, rootView, null, viewModel, listener);
    }

    @Override
    protected void initViews() {
        cetResetPassword = findViewById(R.id.cetResetPassword);
        cetResetConfirmPassword = findViewById(R.id.cetResetConfirmPassword);
        btnResetSubmit = findViewById(R.id.btnResetSubmit);

        // Only the new-password field gets this; the confirm field is checked only by the equality
        // test in validateInput.
        cetResetPassword.enablePasswordValidation(true);
    }

    @Override
    protected void setupListeners() {
        btnResetSubmit.setOnClickListener(v -> {
            if (validateInput()) {
                viewModel.resetPassword(
                    cetResetPassword.getText(),
                    cetResetConfirmPassword.getText()
                );
            }
        });

        cetResetPassword.setOnTextChangeListener(text -> updateButtonState());
        cetResetConfirmPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        // Both texts are trimmed before checking, so leading or trailing spaces affect neither the
        // format check nor the match.
        String password = cetResetPassword.getText().trim();
        String confirmPassword = cetResetConfirmPassword.getText().trim();

        // 密码格式验证：8-12位，必须包含字母和数字，可以包含特殊字符（与注册页相同）
        if (!password.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[!-~]{8,12}$")) {
            // Reached when the trimmed text lacks a letter or a digit, has fewer than 8 or more
            // than 12 characters, or holds a character outside ! to ~, such as a space. For
            // example, abcdefgh and abc1234 both land here, while abc12345 does not.
            showToast("密码必须是8-12位包含字母和数字的组合");
            return false;
        }

        // Compared after trimming, so a trailing space in only one field still counts as equal.
        if (!password.equals(confirmPassword)) {
            showToast("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    @Override
    public void updateButtonState() {
        // Guards against a call made before initViews has found the views.
        if (btnResetSubmit != null && cetResetPassword != null && cetResetConfirmPassword != null) {
            // TextUtils.isEmpty treats null and empty text alike; whitespace-only text still
            // enables the button and is then caught by validateInput.
            boolean enabled = !TextUtils.isEmpty(cetResetPassword.getText())
                && !TextUtils.isEmpty(cetResetConfirmPassword.getText());
            btnResetSubmit.setEnabled(enabled);
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetResetPassword);
        clearEditTextListener(cetResetConfirmPassword);
        clearClickListener(btnResetSubmit);
    }

    @Override
    public void reset() {
        resetEditText(cetResetPassword);
        resetEditText(cetResetConfirmPassword);
        // Run after the fields are reset so the button state matches them again.
        updateButtonState();
    }
}
