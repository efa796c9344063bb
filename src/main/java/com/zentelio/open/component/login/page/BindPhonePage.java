/*
 * Drives the bind-phone form, and never checks the agreement. The code field's send action first
 * checks the phone format, then asks the view model to send a bind code using the SDK's current
 * unified token. It starts the field's countdown only in the success callback. Submitting
 * validates phone and code. It then chooses between a plain bind and a change of bound phone,
 * depending on whether the view model's temporary cache holds an entry under the unbind-code key.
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

/**
 * 绑定手机号页面
 * <p>
 * 功能特点：
 * - 手机号输入验证
 * - 验证码发送
 * - 绑定流程处理
 */
public class BindPhonePage extends BaseLoginPage {

    private ClearEditText cetBindPhone;
    private ClearEditText cetBindVerifyCode;
    private TextView btnBindSubmit;

    public BindPhonePage(View rootView,
                        LoginViewModel viewModel,
                        OnPageSwitchListener listener) {
        // validateInput here never calls validateAgreement, so this page does not consult the
        // PrivacyManager the base builds from these nulls.
        super(null, rootView, null, viewModel, listener); // 不需要隐私协议
    }

    @Override
    protected void initViews() {
        // 初始化视图组件
        cetBindPhone = findViewById(R.id.cetBindPhone);
        cetBindVerifyCode = findViewById(R.id.cetBindVerifyCode);
        btnBindSubmit = findViewById(R.id.btnBindSubmit);
        
        // 设置手机格式验证
        cetBindPhone.enablePhoneValidation(true);
        
        // 设置验证码发送按钮点击监听
        if (cetBindVerifyCode != null) {
            // Registered in initViews rather than setupListeners, and clearListeners does not
            // remove it, so it stays attached after the other listeners are cleared.
            cetBindVerifyCode.setOnSendCodeClickListener(() -> {
                // 在发送验证码前进行手机号格式验证
                if (validatePhoneNumber(cetBindPhone.getText())) {
                    // Only the phone format gates the send; an empty or filled code field makes no
                    // difference.
                    sendVerifyCode();
                }
            });
        }
    }

    @Override
    protected void setupListeners() {
        // 设置提交按钮点击监听
        btnBindSubmit.setOnClickListener(v -> {
            if (validateInput()) {
                // The token is read at click time, so each submit uses the SDK's current unified
                // token. Argument order is token, code, phone. Without a verified old phone (a
                // fresh account) it is a plain bind; after the unbind step it is a change.
                if (viewModel.getTmpCache("unBindVCode") == null) {
                    viewModel.bindPhone(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                        cetBindVerifyCode.getText(), cetBindPhone.getText());
                    return;
                }
                viewModel.changeBindPhone(
                    MNWSDK.getInstance().getUToken().getUnifiedToken(), // 获取 Token
                    cetBindVerifyCode.getText(),
                    cetBindPhone.getText()
                );
            }
        });

        // 设置输入监听
        cetBindPhone.setOnTextChangeListener(text -> updateButtonState());
        cetBindVerifyCode.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        if (!validatePhoneNumber(cetBindPhone.getText())) {
            return false;
        }

        // The code is checked without trimming, unlike the phone field's format check, so any
        // non-empty text passes.
        if (TextUtils.isEmpty(cetBindVerifyCode.getText())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnBindSubmit != null && cetBindPhone != null && cetBindVerifyCode != null) {
            String phone = cetBindPhone.getText();
            String code = cetBindVerifyCode.getText();
            boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
            // Example: with a phone typed and the code still empty, the submit button stays
            // disabled, while the send-code action works regardless.
            btnBindSubmit.setEnabled(enabled);
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetBindPhone);
        clearEditTextListener(cetBindVerifyCode);
        clearClickListener(btnBindSubmit);
    }

    @Override
    public void reset() {
        resetEditText(cetBindPhone);
        resetEditText(cetBindVerifyCode);
        // Recomputed explicitly so the button ends disabled once both fields are emptied.
        updateButtonState();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The token is read at send time, as it is at submit. The countdown is started only from
        // the success callback, so a failed send leaves the field without one.
        viewModel.sendBindPhoneVerifyCode(
            MNWSDK.getInstance().getUToken().getUnifiedToken(),
            cetBindPhone.getText(), 
            () -> {
                // 验证码发送成功的回调
                if (cetBindVerifyCode != null) {
                    cetBindVerifyCode.startCountDown();
                }
            }
        );
    }

}
