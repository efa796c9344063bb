/*
 * Drives the registration form of account, password and confirmation. Typing keeps the register
 * button enabled only while all three fields have text. A click runs validateInput, which checks
 * the agreement, then matches the account and password patterns on trimmed text, then checks that
 * the two passwords match. Only after that does it pass the raw text of all three fields to the
 * view model's register.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

/**
 * 注册页面
 * <p>
 * 功能特点：
 * 1. 账号密码注册
 * 2. 密码确认验证
 * 3. 协议勾选
 */
public class RegisterPage extends BaseLoginPage {

    private ClearEditText cetRegisterAccount;
    private ClearEditText cetRegisterPassword;
    private ClearEditText cetRegisterConfirmPassword;
    private TextView btnRegister;

    public RegisterPage(Fragment fragment, View rootView, String privacyTip, 
                       LoginViewModel viewModel, OnPageSwitchListener listener) {
        super(fragment, rootView, privacyTip, viewModel, listener);
    }

    @Override
    protected void initViews() {
        // 初始化视图组件
        cetRegisterAccount = findViewById(R.id.cetRegisterAccount);
        cetRegisterPassword = findViewById(R.id.cetRegisterPassword);
        cetRegisterConfirmPassword = findViewById(R.id.cetRegisterConfirmPassword);
        btnRegister = findViewById(R.id.btnRegister);

        //开启账号和密码验证功能
        cetRegisterAccount.enableAccountValidation(true);
        // Both calls run in initViews, so the fields are configured before setupListeners attaches
        // the change listeners.
        cetRegisterPassword.enablePasswordValidation(true);
    }

    @Override
    protected void setupListeners() {
        // 设置注册按钮点击监听
        btnRegister.setOnClickListener(v -> {
            if (validateInput()) {
                viewModel.register(
                    cetRegisterAccount.getText(),
                    cetRegisterPassword.getText(),
                    cetRegisterConfirmPassword.getText()
                );
            }
        });

        // 设置输入监听
        cetRegisterAccount.setOnTextChangeListener(text -> updateButtonState());
        cetRegisterPassword.setOnTextChangeListener(text -> updateButtonState());
        cetRegisterConfirmPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        if (!validateAgreement()) return false;

        String account = cetRegisterAccount.getText().trim();
        String password = cetRegisterPassword.getText().trim();
        String confirmPassword = cetRegisterConfirmPassword.getText().trim();

        // 账号格式验证：4-16位数字和字母的组合
        if (!account.matches("^(?=.*[a-zA-Z])[a-zA-Z0-9]{4,16}$")) {
            // The pattern allows only ASCII letters and digits, 4 to 16 of them, and its lookahead
            // demands at least one letter. For example, "ab12" passes, "1234" fails for having no
            // letter, and "abc" fails on length.
            showToast("账号必须是4-16位数字和字母的组合");
            return false;
        }

        // 密码格式验证：8-12位，必须包含字母和数字，可以包含特殊字符
        if (!password.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[!-~]{8,12}$")) {
            // [!-~] covers every printable ASCII character from '!' to '~', so spaces and
            // non-ASCII characters are rejected, and the two lookaheads demand a letter and a
            // digit. For example, "abc12345" passes, "abcdefgh" fails for having no digit, and
            // "ab1" fails on length.
            showToast("密码必须是8-12位包含字母和数字的组合");
            return false;
        }

        // Both values were trimmed above, so trailing spaces in either field do not cause a
        // mismatch here.
        if(!password.equals(confirmPassword)){
            showToast("两次输入的密码不一致");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnRegister != null && cetRegisterAccount != null && cetRegisterPassword != null && cetRegisterConfirmPassword != null) {
            String account = cetRegisterAccount.getText();
            String password = cetRegisterPassword.getText();
            String confirmPassword = cetRegisterConfirmPassword.getText();
            // Only emptiness gates the button; format and mismatch errors appear as toasts when it
            // is clicked.
            boolean enabled = !TextUtils.isEmpty(account) 
                && !TextUtils.isEmpty(password) 
                && !TextUtils.isEmpty(confirmPassword);
            btnRegister.setEnabled(enabled);
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetRegisterAccount);
        clearEditTextListener(cetRegisterPassword);
        clearEditTextListener(cetRegisterConfirmPassword);
        clearClickListener(btnRegister);
    }

    @Override
    public void reset() {
        resetEditText(cetRegisterAccount);
        resetEditText(cetRegisterPassword);
        resetEditText(cetRegisterConfirmPassword);
        // Recomputed explicitly so the button ends disabled once all three fields are emptied.
        updateButtonState();
    }

}
