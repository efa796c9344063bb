/*
 * Drives the account-and-password login form. The base constructor calls initViews and then
 * setupListeners. After that, typing in either field re-checks whether the login button is
 * enabled. A click runs validateInput before handing the raw field text to the view model's
 * account login. The forgot-password and create-account links only ask the page-switch listener to
 * show another page, and do nothing when no listener was given.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

/**
 * 账号登录页面
 * <p>
 * 功能特点：
 * 1. 账号密码输入
 * 2. 协议勾选
 * 3. 切换到忘记密码/注册页面
 */
public class AccountLoginPage extends BaseLoginPage {

    /**
     * Assigned in initViews, which runs inside the base constructor. These fields have no
     * initializers, because Java would run one after super() returns and overwrite the looked-up
     * view with null.
     */
    private ClearEditText cetAccount;
    private ClearEditText cetPassword;
    private TextView btnLogin;
    private TextView tvForgotPassword;
    private TextView tvCreateAccount;

    public AccountLoginPage(Fragment fragment, View rootView, String privacyTip, 
                          LoginViewModel viewModel, OnPageSwitchListener listener) {
        super(fragment, rootView, privacyTip, viewModel, listener);
    }

    @Override
    protected void initViews() {
        // 初始化视图组件
        cetAccount = findViewById(R.id.cetAccount);
        cetPassword = findViewById(R.id.cetPassword);
        btnLogin = findViewById(R.id.btnAccountLogin);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvCreateAccount = findViewById(R.id.tvCreateAccount);
    }

    @Override
    protected void setupListeners() {
        // 设置登录按钮点击监听
        btnLogin.setOnClickListener(v -> {
            // The enabled state only guarantees non-empty raw text, so this check is still needed
            // for the agreement and for whitespace-only input.
            if (validateInput()) {
                // The untrimmed text is sent, so surrounding spaces reach the view model even
                // though validation looked at trimmed text.
                viewModel.loginWithAccount(
                    cetAccount.getText(),
                    cetPassword.getText()
                );
            }
        });

        // 设置忘记密码点击监听
        tvForgotPassword.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_FORGOT_PASSWORD); // 切换到忘记密码页面
            }
        });

        // 设置创建账号点击监听
        tvCreateAccount.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_REGISTER); // 切换到注册页面
            }
        });

        // 设置输入监听
        cetAccount.setOnTextChangeListener(text -> updateButtonState());
        cetPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        // The agreement is checked first, so with it unchecked only the agreement toast appears
        // and the field checks are skipped.
        if (!validateAgreement()) return false;

        String account = cetAccount.getText().trim();
        String password = cetPassword.getText().trim();

        // 只做基本的非空验证
        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        // reset also calls this, so a field missing from the layout (null from findViewById) makes
        // it a no-op instead of a crash.
        if (btnLogin != null && cetAccount != null && cetPassword != null) {
            String account = cetAccount.getText();
            String password = cetPassword.getText();
            // Example: account "abc" and password " " enable the button, because only emptiness is
            // tested here. On click, validateInput trims the password to empty and shows the
            // password toast.
            boolean enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
            btnLogin.setEnabled(enabled);
        }
    }

    /**
     * Detaches every listener that setupListeners attached, so the views stop calling back into
     * this page.
     */
    @Override
    public void clearListeners() {
        clearEditTextListener(cetAccount);
        clearEditTextListener(cetPassword);
        clearClickListener(btnLogin);
        clearClickListener(tvForgotPassword);
        clearClickListener(tvCreateAccount);
    }

    @Override
    public void reset() {
        resetEditText(cetAccount);
        resetEditText(cetPassword);
        // The button state is recomputed directly instead of relying on the text-change listeners.
        // With both fields empty, it ends disabled.
        updateButtonState();
    }

}
