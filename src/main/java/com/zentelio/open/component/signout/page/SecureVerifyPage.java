/*
 * Verifies a bound-phone account with a code before deletion. The send-code action on
 * ClearEditText asks the view model to send a deletion code and starts the field's countdown from
 * the callback. The verify button checks that a code was typed, has the view model check it, and
 * moves to the confirm page from that callback. updateButtonState, called by the dialog when this
 * page is entered, shows the phone cached by the agreement page.
 */
package com.zentelio.open.component.signout.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.login.page.BaseLoginPage;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.signout.SignOutDialog;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

/**
 * 手机已绑定情况下的验证码页面。
 * <p>
 * 负责发送验证码、展示倒计时以及在校验通过后跳转确认页。
 * </p>
 */
public class SecureVerifyPage extends BaseLoginPage {

    private TextView tvSecureTip;
    private ClearEditText cetSecureVerifyCode;
    private TextView btnVerify;

    public SecureVerifyPage(View rootView,
                            LoginViewModel viewModel,
                            OnPageSwitchListener pageSwitchListener) {
        super(null, rootView, null, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        tvSecureTip = rootView.findViewById(R.id.tvSecureTip);
        btnVerify = rootView.findViewById(R.id.btnVerify);
        cetSecureVerifyCode = rootView.findViewById(R.id.cetSecureVerifyCode);
    }

    @Override
    protected void setupListeners() {
        cetSecureVerifyCode.setOnSendCodeClickListener(this::sendVerifyCode);
        btnVerify.setOnClickListener(v -> {
            if (validateInput()) {
                // The switch happens inside the callback handed to the view model, so the flow
                // moves on only when the view model runs it.
                viewModel.checkDelAccountVerifyCode(cetSecureVerifyCode.getText(), () -> {
                    if (pageSwitchListener != null) {
                        pageSwitchListener.onSwitchToPage(SignOutDialog.PAGE_CONFIRM);
                    }
                });
            }
        });
    }

    @Override
    protected boolean validateInput() {
        // Only emptiness is checked here. Whether the code is correct is left to
        // checkDelAccountVerifyCode.
        if (TextUtils.isEmpty(cetSecureVerifyCode.getText())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    private void sendVerifyCode() {
        viewModel.sendDelAccountVerifyCode("", () -> {
            if (cetSecureVerifyCode != null) {
                cetSecureVerifyCode.startCountDown();
            }
        });
    }

    @Override
    public void updateButtonState() {
        Object securePhone = viewModel.getTmpCache("securePhone");
        tvSecureTip.setText(rootView.getContext().getString(R.string.sign_out_secure_tip, securePhone));
    }
}
