/*
 * Drives the step that checks the user still controls the bound phone before unbinding it. The
 * phone comes only from updateAccountInfo; both sending a code and submitting refuse to go on
 * without it. The submit button stays disabled until there is a phone and a typed code. Sending
 * and submitting both go through the view model with the current unified token taken from the SDK.
 * The send also hands over a callback that starts the code field's countdown.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.bean.AccountInfo;

/**
 * 解绑（验证原手机号）页面
 * <p>
 * 展示当前绑定的手机号，向它发送验证码并校验；成功后用户中心切到绑定新手机号页面。
 * The ids are unique in the whole user-center dialog, because the page is given its root.
 */
public class UnbindPhonePage extends BaseLoginPage {

    private TextView tvUnbindPhone;
    private ClearEditText cetUnbindVerifyCode;
    private TextView btnUnbindSubmit;
    /**
     * Set only by updateAccountInfo; null or empty means no phone is known, which blocks sending,
     * validation and the button.
     */
    private String phone;

    public UnbindPhonePage(View rootView,
                           LoginViewModel viewModel,
                           OnPageSwitchListener listener) {
        super(null, rootView, null, viewModel, listener);
    }

    @Override
    protected void initViews() {
        tvUnbindPhone = findViewById(R.id.tvUnbindPhone);
        cetUnbindVerifyCode = findViewById(R.id.cetUnbindVerifyCode);
        btnUnbindSubmit = findViewById(R.id.btnUnbindSubmit);

        // Checks the phone here as well as in validateInput, so no code request goes out while the
        // account info is missing.
        cetUnbindVerifyCode.setOnSendCodeClickListener(() -> {
            if (TextUtils.isEmpty(phone)) {
                showToast("未获取到绑定的手机号");
                return;
            }
            sendVerifyCode();
        });
    }

    @Override
    protected void setupListeners() {
        btnUnbindSubmit.setOnClickListener(v -> {
            // validateInput shows its own toast when it fails, so a failed check just leaves the
            // page as it is.
            if (validateInput()) {
                // The first argument lands in the unified-token slot of the check, so the token
                // goes first.
                viewModel.unBindPhone(
                    MNWSDK.getInstance().getUToken().getUnifiedToken(),
                    cetUnbindVerifyCode.getText()
                );
            }
        });

        cetUnbindVerifyCode.setOnTextChangeListener(text -> updateButtonState());
    }

    /**
     * Null while the account info loads or after it failed; the page then holds no phone.
     */
    public void updateAccountInfo(AccountInfo accountInfo) {
        phone = accountInfo == null ? null : accountInfo.getPhone();
        // Clears the shown number when the account info is null or has no phone, so a stale number
        // is not left on screen.
        tvUnbindPhone.setText(TextUtils.isEmpty(phone) ? "" : phone);
        // The button also depends on the phone, so it is recomputed whenever the account info
        // changes.
        updateButtonState();
    }

    @Override
    protected boolean validateInput() {
        // These are the same two conditions as in updateButtonState, but each one here comes with
        // its own message.
        if (TextUtils.isEmpty(phone)) {
            showToast("未获取到绑定的手机号");
            return false;
        }
        if (TextUtils.isEmpty(cetUnbindVerifyCode.getText())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnUnbindSubmit != null && cetUnbindVerifyCode != null) {
            // Both a known phone and a non-empty code are needed; either one missing disables the
            // button.
            btnUnbindSubmit.setEnabled(!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(cetUnbindVerifyCode.getText()));
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetUnbindVerifyCode);
        clearClickListener(btnUnbindSubmit);
    }

    @Override
    public void reset() {
        // The phone is kept across a reset; only the typed code is cleared.
        resetEditText(cetUnbindVerifyCode);
        updateButtonState();
    }

    /**
     * 发送解绑验证码
     */
    private void sendVerifyCode() {
        // The view model forwards its first argument as the unified token and its second as the
        // phone.
        viewModel.sendUnbindPhoneVerifyCode(
            MNWSDK.getInstance().getUToken().getUnifiedToken(),
            phone,
            () -> {
                if (cetUnbindVerifyCode != null) {
                    cetUnbindVerifyCode.startCountDown();
                }
            }
        );
    }
}
