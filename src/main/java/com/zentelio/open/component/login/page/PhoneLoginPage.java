/*
 * Drives phone-plus-code login and the third-party login entries. Requesting a code and logging in
 * both go through validateInput, so the agreement and phone format are checked before either one.
 * The countdown starts only in the send-success callback. The QQ, WeChat, Tap and account entries
 * get no listeners until the host calls updateView. That method hides each disabled entry, and
 * gives each enabled one a click that checks the agreement and starts that login. For the
 * third-party entries, it also dismisses the dialog fragment when it is still attached.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.zentelio.open.login.api.LoginHelper;
import com.lorvera.rhsdk.utils.ResourceHelper;

/**
 * 手机号登录页面
 * <p>
 * 功能特点：
 * 1. 手机号输入和验证
 * 2. 验证码获取和验证
 * 3. 隐私协议验证
 * 4. 第三方登录入口
 */
public class PhoneLoginPage extends BaseLoginPage {

    private ClearEditText cetPhone;
    private ClearEditText cetVerifyCode;
    private TextView btnLogin;
    /**
     * These four entry views are wired only in updateView, and clearListeners leaves their click
     * listeners in place.
     */
    private View wxLogin;
    private View qqLogin;
    private View tapLogin;
    private View accountLogin;

    public PhoneLoginPage(Fragment fragment, View rootView, String privacyTip, LoginViewModel viewModel, OnPageSwitchListener listener) {
        super(fragment, rootView, privacyTip, viewModel, listener);
    }

    @Override
    protected void initViews() {
        // 初始化视图组件
        cetPhone = findViewById(R.id.cetPhone);
        cetVerifyCode = findViewById(R.id.cetPhoneVerifyCode);
        btnLogin = findViewById(R.id.btnPhoneLogin);
        
        cetPhone.enablePhoneValidation(true);

        //第三方登录
        wxLogin = findViewById(R.id.llLoginWechat);
        qqLogin = findViewById(R.id.llLoginQQ);
        tapLogin = findViewById(R.id.llLoginTap);
        accountLogin = findViewById(R.id.llLoginAccount);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetPhone);
        clearEditTextListener(cetVerifyCode);
        // Here the send-code listener is set in setupListeners, so it is cleared along with the
        // others.
        if (cetVerifyCode != null) {
            cetVerifyCode.setOnSendCodeClickListener(null);
        }
        clearClickListener(btnLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetPhone);
        resetEditText(cetVerifyCode);
        updateButtonState();
    }

    /**
     * The code field is not checked here, so it never blocks a send. At login, the only guard
     * against an empty code is the button's enabled state.
     */
    @Override
    protected boolean validateInput() {
        // 验证用户协议
        if (!validateAgreement()) return false;

        // 验证手机号格式
        return validatePhoneNumber(cetPhone.getText());
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The raw, untrimmed phone text is sent even though the format check ran on the same
        // getText value.
        viewModel.sendLoginVerifyCode(cetPhone.getText(), () -> {
            // 验证码发送成功的回调
            if (cetVerifyCode != null) {
                cetVerifyCode.startCountDown();
            }
        });
    }

    @Override
    protected void setupListeners() {
        // 设置验证码获取监听
        cetVerifyCode.setOnSendCodeClickListener(() -> {
            // 在发送验证码前进行验证
            if (validateInput()) {
                // With the agreement unchecked, no code is requested and the agreement toast
                // appears instead.
                sendVerifyCode();
            }
        });

        // 设置登录按钮点击监听
        btnLogin.setOnClickListener(v -> {
            if (validateInput()) {
                // Sends the raw text of both fields; the code's content is left to the view model.
                viewModel.loginWithPhone(cetPhone.getText(), cetVerifyCode.getText());
            }
        });
        // 设置输入监听
        if (cetPhone != null) {
            cetPhone.setOnTextChangeListener(text -> updateButtonState());
        }
        if (cetVerifyCode != null) {
            cetVerifyCode.setOnTextChangeListener(text -> updateButtonState());
        }
    }

    /**
     * 更新按钮状态
     */
    @Override
    public void updateButtonState() {
        if (btnLogin == null || cetPhone == null || cetVerifyCode == null) return;

        String phone = cetPhone.getText();
        String verifyCode = cetVerifyCode.getText();

        // Example: phone "138" with an empty code keeps the button disabled, while the send-code
        // action stays usable and will reject "138" on format.
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode);

        btnLogin.setEnabled(enabled);
    }

    /**
     * Each call re-sets the click listeners on enabled entries, but never makes a hidden entry
     * visible again. A later call with true cannot restore an entry hidden earlier.
     */
    public void updateView(DialogFragment dialogFragment, boolean showNormal, boolean showQq, boolean showWx, boolean showTap) {
        if(!showNormal) {
            accountLogin.setVisibility(View.GONE);
        }else{
            accountLogin.setOnClickListener(v -> {
                if (pageSwitchListener != null) {
                    pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN); // 切换到账号登录页面
                }
            });
        }

        if (!showQq) {
            qqLogin.setVisibility(View.GONE);
        }else {
            qqLogin.setOnClickListener(v -> {
                if (validateAgreement()) {//TODO 如果这里的校验改过实现，记得修改下面两处
                    // A false return leads to the not-installed tip and the dialog stays open. On
                    // true, the isAdded and isRemoving check skips dismiss when the fragment is no
                    // longer attached or is already being removed.
                    if (LoginHelper.qqLogin()) {
                        if (dialogFragment.isAdded() && !dialogFragment.isRemoving()) {
                            dialogFragment.dismiss();
                        }
                    } else {
                        ResourceHelper.showTipStr(accountLogin.getContext(), "未安装QQ，登录失败");
                    }
                }
            });
        }

        if (!showWx) {
            wxLogin.setVisibility(View.GONE);
        }else{
            wxLogin.setOnClickListener(v -> {
                if (validateAgreement()) {
                    if (LoginHelper.wxLogin()) {
                        if (dialogFragment.isAdded() && !dialogFragment.isRemoving()) {
                            dialogFragment.dismiss();
                        }
                    } else {
                        ResourceHelper.showTipStr(accountLogin.getContext(), "未安装微信，登录失败");
                    }
                }
            });
        }

        if (!showTap) {
            tapLogin.setVisibility(View.GONE);
        }else{
            tapLogin.setOnClickListener(v -> {
                if (validateAgreement()) {
                    // Unlike QQ and WeChat, no result is checked: after tapLogin, the dialog is
                    // dismissed whenever it is still added and not being removed.
                    LoginHelper.tapLogin();
                    if (dialogFragment.isAdded() && !dialogFragment.isRemoving()) {
                        dialogFragment.dismiss();
                    }
                }
            });
        }
    }

}
