/*
 * Drives the forgot-password form of account, phone and verification code. The code field's send
 * action checks the phone format and asks the view model for a reset code. The countdown starts
 * only when that send succeeds. Submitting runs the agreement check and then the field checks in a
 * fixed order, and passes the account and code text to the view model's forgotPassword. A back
 * link asks the page-switch listener for the password-login page, and the host can hide it with
 * hideBackToLogin.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.VerifyUtil;

/**
 * 忘记密码页面
 * <p>
 * 功能特点：
 * 1. 账号/手机号验证
 * 2. 验证码获取和验证
 * 3. 返回登录页面
 */
public class ForgotPasswordPage extends BaseLoginPage {

    private ClearEditText cetForgotAccount;
    private ClearEditText cetForgotPhone;
    private ClearEditText cetForgotVerifyCode;
    private TextView btnForgotSubmit;
    private TextView tvBackToLogin;

    public ForgotPasswordPage(View rootView,
                              LoginViewModel viewModel, OnPageSwitchListener listener) {
        super(null, rootView, null, viewModel, listener);
    }

    @Override
    protected void initViews() {
        // 初始化视图组件
        cetForgotAccount = findViewById(R.id.cetForgotAccount);
        cetForgotPhone = findViewById(R.id.cetForgotPhone);
        cetForgotVerifyCode = findViewById(R.id.cetForgotVerifyCode);
        btnForgotSubmit = findViewById(R.id.btnForgotSubmit);
        tvBackToLogin = findViewById(R.id.tvBackToLogin);

        // 设置手机格式验证
        cetForgotPhone.enablePhoneValidation(true);
        
        // 设置验证码发送按钮点击监听
        if (cetForgotVerifyCode != null) {
            // Registered in initViews, and clearListeners does not detach it, unlike the submit
            // and back-link listeners.
            cetForgotVerifyCode.setOnSendCodeClickListener(() -> {
                // 在发送验证码前进行手机号格式验证
                if (validatePhoneNumber(cetForgotPhone.getText())) {
                    // Only the phone format is checked before sending. The account field and the
                    // agreement are not consulted at this step.
                    sendVerifyCode();
                }
            });
        }
    }

    @Override
    protected void setupListeners() {
        // 设置提交按钮点击监听
        btnForgotSubmit.setOnClickListener(v -> {
            // The button only guarantees three non-empty fields; the agreement, trimming and phone
            // format are checked here.
            if (validateInput()) {
                viewModel.forgotPassword(
                    cetForgotAccount.getText(),
                    cetForgotVerifyCode.getText()
                );
            }
        });

        // 设置返回登录点击监听
        tvBackToLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                // With no listener supplied, the back link does nothing.
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN);
            }
        });

        // 设置输入监听
        cetForgotAccount.setOnTextChangeListener(text -> updateButtonState());
        cetForgotPhone.setOnTextChangeListener(text -> updateButtonState());
        cetForgotVerifyCode.setOnTextChangeListener(text -> updateButtonState());
    }

    /**
     * Uses GONE rather than INVISIBLE, so the link takes no layout space. Its click listener stays
     * set.
     */
    public void hideBackToLogin() {
        tvBackToLogin.setVisibility(View.GONE);
    }

    @Override
    protected boolean validateInput() {
        // The order decides which single toast appears: agreement, then account, then phone
        // format, then code. The first failing check stops the rest.
        if (!validateAgreement()) return false;

        String account = cetForgotAccount.getText().trim();
        String phone = cetForgotPhone.getText().trim();
        String verifyCode = cetForgotVerifyCode.getText().trim();

        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return false;
        }

        // Calls VerifyUtil directly with the same arguments and toast text as validatePhoneNumber,
        // so the user sees the same result.
        if (!VerifyUtil.isValidPhoneNumber(phone, true)) {
            showToast("请输入正确的手机号");
            return false;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnForgotSubmit != null && cetForgotAccount != null && cetForgotPhone != null && cetForgotVerifyCode != null) {
            String account = cetForgotAccount.getText();
            String phone = cetForgotPhone.getText();
            String code = cetForgotVerifyCode.getText();
            // Example: account "a", phone "1" and code "x" enable the button. On click,
            // validateInput rejects the phone format with a toast.
            boolean enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
            btnForgotSubmit.setEnabled(enabled);
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetForgotAccount);
        clearEditTextListener(cetForgotPhone);
        clearEditTextListener(cetForgotVerifyCode);
        clearClickListener(btnForgotSubmit);
        clearClickListener(tvBackToLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetForgotAccount);
        resetEditText(cetForgotPhone);
        resetEditText(cetForgotVerifyCode);
        // Recomputed explicitly so the button ends disabled after all three fields are emptied.
        updateButtonState();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The reset code is requested for the phone number that passed the format check.
        viewModel.sendResetPwdVerifyCode(cetForgotPhone.getText(), () -> {
            // 验证码发送成功的回调
            if (cetForgotVerifyCode != null) {
                // The null check keeps the callback a no-op if the code field was absent from the
                // layout.
                cetForgotVerifyCode.startCountDown();
            }
        });
    }

}
