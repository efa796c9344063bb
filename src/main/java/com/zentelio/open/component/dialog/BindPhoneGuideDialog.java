/*
 * Fixes the texts and the non-cancelable state in its constructor, then adapts OnBindPhoneListener
 * to the base OnConfirmListener. The extra button stays hidden.
 */
package com.zentelio.open.component.dialog;

/**
 * 注册成功后引导绑定手机号：去绑定 → onBindPhone，暂不绑定 → cancel。
 */
public class BindPhoneGuideDialog extends AskConfirmDialog {

    public interface OnBindPhoneListener {
        void onBindPhone();

        void cancel();
    }

    public BindPhoneGuideDialog() {
        setTitle("绑定手机号");
        setContent("为了您的账号安全，建议绑定手机号，绑定后可使用手机号登录和找回密码。");
        setConfirmText("去绑定");
        setCancelText("暂不绑定");
        // Not cancelable, so back press and outside taps do nothing and only the two buttons close
        // it.
        setCancelable(false);
    }

    public void setOnBindPhoneListener(OnBindPhoneListener listener) {
        // A null listener clears the base listener, so both buttons then only close the dialog.
        setOnConfirmListener(listener == null ? null : new OnConfirmListener() {
            @Override
            public void onSure() {
                listener.onBindPhone();
            }

            @Override
            public void cancel() {
                listener.cancel();
            }
        });
    }
}
