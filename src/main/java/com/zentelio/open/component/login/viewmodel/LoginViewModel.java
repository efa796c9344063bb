/*
 * Drives the login dialog's account flows: phone or password login, registration, verification
 * codes, password reset, phone binding and unbinding, account deletion, logout and account info
 * loading. Each public action shows a loading message and calls UserRepository or the SDK with an
 * anonymous callback. The callback reports back through handleToastWithLoading and through a
 * LoginState or AccountInfoState on LiveData that the view observes. Multi-step flows pass values
 * between steps through the SavedStateHandle: forgotPassword feeds resetPassword,
 * checkDelAccountVerifyCode feeds delAccount, and unBindPhone feeds changeBindPhone. Each later
 * step reads what the earlier one stored and gets null if it never stored it.
 */
package com.zentelio.open.component.login.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelKt;

import com.zentelio.open.component.event.SdkEvent;
import com.zentelio.open.component.event.SdkEventBus;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.user.repository.UserRepository;
import com.zentelio.open.component.user.state.AccountInfoState;
import com.zentelio.open.login.core.MiniLoginController;
import com.zentelio.open.login.core.UnityEventHelper;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AccountInfo;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.utils.SimplePreference;
import com.lorvera.rhsdk.verify.UToken;

/**
 * 登录模块 ViewModel
 */
public class LoginViewModel extends BaseViewModel {

    /**
     * The view observes this for login, error, navigation, bind, unbind and logout results.
     * Validation errors are set synchronously with setValue, which LiveData allows only on the
     * main thread. Callback results use postValue, which may be called from any thread.
     */
    private final MutableLiveData<LoginState> loginState = new MutableLiveData<>();
    /**
     * A separate stream for loadAccountInfo, which moves from Loading to Success or Error.
     */
    private final MutableLiveData<AccountInfoState> accountInfoState = new MutableLiveData<>();
    private final UserRepository userRepository;
    /**
     * Holds the values that later steps read back, under keys such as login_state, account,
     * verifyCode, delAccountVerifyCode and unBindVCode, so they survive along with the view
     * model's saved state.
     */
    private final SavedStateHandle savedStateHandle;


    public LoginViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
        userRepository = new UserRepository();

        // 恢复登录状态
        if (savedStateHandle.contains("login_state")) {
            // Only states written through saveLoginState are stored under login_state, so states
            // set or posted directly on loginState are not restored here.
            loginState.setValue(savedStateHandle.get("login_state"));
        }
    }

    /**
     * 手机号登录
     */
    public void loginWithPhone(String phone, String phoneCode) {
        // Any exception from the repository call is rethrown as a RuntimeException, and the catch
        // in handleLogin turns it into a toast and an Error state.
        handleLogin("登录中...", false, callback -> {
            try {
                userRepository.phoneLogin(phone, phoneCode, callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

    }

    /**
     * 账号密码登录
     */
    public void loginWithAccount(String account, String password) {
        // Takes the same path as loginWithPhone. The false flag marks the result as a login, not a
        // registration.
        handleLogin("登录中...", false, callback -> {
            try {
                userRepository.accountLogin(account, password, callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

    }

    /**
     * 注册
     */
    public void register(String account, String password, String confirmPassword) {
        // A mismatch is rejected before any loading or network call. password must be non-null or
        // equals throws, and setValue here requires the main thread.
        if (!password.equals(confirmPassword)) {
            loginState.setValue(new LoginState.Error("两次输入的密码不一致"));
            return;

        }

        // The true flag makes both the success toast and LoginState.Success mark this result as a
        // registration.
        handleLogin("注册中...", true, callback -> {
            try {
                userRepository.register(account, password, callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

    }

    /**
     * 发送登录验证码
     */
    public void sendLoginVerifyCode(String phone, Runnable onSuccess) {
        showLoading("发送中...");
        // The code-request tracking event is reported before the network call, and the code-sent
        // event only on success. handleBp flags each one as first-time or not.
        handleBp(UnityEventHelper.BPConst.EVENT_GET_LOGIN_VERIFYCODE, "KEY_BP_GET_LoginVerifyCode", false);

        userRepository.sendPhoneRegOrLoginVCode(phone, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("验证码已发送", true, onSuccess);
                handleBp(UnityEventHelper.BPConst.EVENT_LOGIN_VERIFYCODE, "KEY_BP_LoginVerifyCode", true);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }

    /**
     * Reads a per-key preference that defaults to true and flips it to false when it is true. The
     * first call for a key therefore reads true and stores false, and later calls read false, so
     * bpOnlyOnce is true only the first time that key is reported. The flag and afterClick go to
     * UnityEventHelper with the event name.
     */
    private void handleBp(String bpName, String key, boolean afterClick) {
        boolean bpOnlyOnce = SimplePreference.getBoolean(key, true, MNWSDK.getInstance().getApplication()); //true only once
        if(bpOnlyOnce){
            SimplePreference.putBoolean(key, false, MNWSDK.getInstance().getApplication());
        }
        UnityEventHelper.deriveGCBpEvent(bpName, bpOnlyOnce, afterClick);
    }


    /**
     * 发送重置密码验证码
     */
    public void sendResetPwdVerifyCode(String phone, Runnable onSuccess) {
        showLoading("发送中...");
        // Follows the same pattern as sendLoginVerifyCode, but without tracking events.
        userRepository.sendPwdResetVCode(phone, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("验证码已发送", true, onSuccess);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }

    /**
     * 发送注销验证码
     */
    public void sendDelAccountVerifyCode(String token, Runnable onSuccess) {
        showLoading("发送中...");
        userRepository.sendDelAccountVCode(new IMNWEventResponse<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> data) {
                // A call that reaches onSucceed still fails in two cases. A null response fails
                // with a fixed message, and a response whose isSuccess is false fails with the
                // server's own message. Here errorMsg is shown as-is rather than through
                // AppErrorUtil.parseErrMsg.
                if (data != null) {
                    if (data.isSuccess()) {
                        handleToastWithLoading("验证码已发送", true, onSuccess);

                    } else {
                        handleToastWithLoading(data.getErrorMsg(), false);

                    }
                } else {
                    handleToastWithLoading("验证码发送失败", false);

                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(errorMsg, false);

            }
        });
    }


    /**
     * 验证注销用户验证码
     */
    public void checkDelAccountVerifyCode(String verifyCode, Runnable onSuccess) {
        showLoading("验证中...");
        // The code is stored before the call, whatever its outcome, and delAccount reads it later.
        savedStateHandle.set("delAccountVerifyCode", verifyCode);

        userRepository.checkDelAccountVCode(verifyCode, new IMNWEventResponse<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        handleToastWithLoading("验证成功", true, onSuccess);

                    } else {
                        handleToastWithLoading(response.getErrorMsg(), false);

                    }

                } else {
                    handleToastWithLoading("验证失败", false);

                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(errorMsg, false);

            }
        });
    }


    /**
     * 注销用户
     */
    public void delAccount(Runnable onSuccess) {
        showLoading("注销中...");
        // Reads the code kept by checkDelAccountVerifyCode. SavedStateHandle.get returns null when
        // the key is absent.
        String verifyCode = savedStateHandle.get("delAccountVerifyCode");

        userRepository.delAccount(verifyCode, new IMNWEventResponse<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        handleToastWithLoading("注销成功", true, onSuccess);

                    } else {
                        handleToastWithLoading(response.getErrorMsg(), false);

                    }
                } else {
                    handleToastWithLoading("注销失败", false);

                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(errorMsg, false);

            }
        });
    }

    /**
     * 忘记密码 - 验证
     */
    public void forgotPassword(String account, String verifyCode) {
        showLoading("验证中...");
        // resetPassword reads these back and sends them with the new password. They are stored
        // even when verification then fails.
        savedStateHandle.set("account", account);
        savedStateHandle.set("verifyCode", verifyCode);
        // The account goes in the second slot and the third is left empty. unBindPhone fills the
        // third slot with the unified token instead.
        userRepository.checkVerifyCode("reset", account, "", verifyCode, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                // On success the dialog is sent to the reset password page, where resetPassword
                // finishes the flow.
                handleToastWithLoading("验证成功", true, () -> loginState.postValue(new LoginState.NavigateToPage(LoginDialog.PAGE_RESET_PASSWORD)));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }

    /**
     * 重置密码
     */
    public void resetPassword(String password, String passwordCheck) {
        // Checked before any network call, as in register.
        if (!password.equals(passwordCheck)) {
            loginState.setValue(new LoginState.Error("两次输入的密码不一致"));
            return;
        }

        showLoading("重置中...");
        // Both values are null if forgotPassword never stored them.
        String account = savedStateHandle.get("account");
        String verifyCode = savedStateHandle.get("verifyCode");
        userRepository.resetPassword(account, password, verifyCode, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                // After a reset the dialog returns to the password login page.
                handleToastWithLoading("密码重置成功", true, () -> loginState.postValue(new LoginState.NavigateToPage(LoginDialog.PAGE_PASSWORD_LOGIN)));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });


    }

    /**
     * 发送绑定手机验证码
     */
    public void sendBindPhoneVerifyCode(String unifiedToken, String phone, Runnable onSuccess) {
        showLoading("发送中...");

        // The operate type is the only difference from sendUnbindPhoneVerifyCode. Both send the
        // unified token and the phone.
        userRepository.sendBindOrUnbindPhoneVCode(BindOrNotVCodeBean.operateType.get_bind_phone_vcode, unifiedToken, phone, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("验证码已发送", true, onSuccess);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }


    /**
     * 发送解绑验证码
     */
    public void sendUnbindPhoneVerifyCode(String unifiedToken, String phone, Runnable onSuccess) {
        showLoading("发送中...");
        userRepository.sendBindOrUnbindPhoneVCode(BindOrNotVCodeBean.operateType.get_unbind_phone_vcode, unifiedToken, phone, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("验证码已发送", true, onSuccess);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }

    /**
     * 绑定手机
     */
    public void bindPhone(String unifiedToken, String verifyCode, String phone) {
        showLoading("绑定中...");
        // The phone is not sent in this request. It only goes into BindSuccess for the view.
        userRepository.bindOrUnbindPhone(BindOrUnbindBean.operateType.bind_phone, unifiedToken, verifyCode, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("绑定成功", true, () -> loginState.postValue(new LoginState.BindSuccess(phone)));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }

    /**
     * 更换手机号
     */
    public void changeBindPhone(String unifiedToken, String newVerifyCode, String phone) {
        showLoading("换绑中...");
        // Sends the old number's code, cached by unBindPhone, together with the new number's code.
        // If unBindPhone never succeeded, the cached code is null.
        userRepository.changeBindPhone(unifiedToken, getTmpCache("unBindVCode"), newVerifyCode, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                handleToastWithLoading("绑定成功", true, () -> loginState.postValue(new LoginState.BindSuccess(phone)));

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });


    }

    /**
     * 解绑手机
     */
    public void unBindPhone(String unifiedToken, String verifyCode) {
        showLoading("验证中...");
        // The code is cached only inside onSucceed, so changeBindPhone never receives a code this
        // check rejected.
        userRepository.checkVerifyCode("unbindPhone","", unifiedToken, verifyCode, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                setTmpCache("unBindVCode", verifyCode);
                handleToastWithLoading("验证成功", true, () -> loginState.postValue(new LoginState.UnbindSuccess()));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

            }
        });
    }


    /**
     * 登出
     */
    public void logout() {
        showLoading("登出中...");
        // The one-shot listener is registered before MNWUser logout is triggered, so a LogoutEvent
        // raised during that call is not missed. An event code of 0 counts as success, and any
        // other code shows the event's message.
        SdkEventBus.listenOnce(ViewModelKt.getViewModelScope(this), SdkEvent.Auth.LogoutEvent.class, logoutEvent -> {
            if (logoutEvent.getCode() == 0) {
                handleToastWithLoading("登出成功", true, () -> loginState.postValue(new LoginState.LogoutSuccess()));
            } else {
                handleToastWithLoading(logoutEvent.getMsg(), false);
            }
        }, 30000L);
        MNWUser.getInstance().logout();
    }

    public void loadAccountInfo() {
            // Clears the SDK's cached account info before the request, so while the request runs
            // the cache holds null rather than old data. setValue here requires the main thread.
            MNWSDK.getInstance().setAccountInfo(null);
            accountInfoState.setValue(new AccountInfoState.Loading());

        userRepository.queryAccountInfo(new IMNWEventResponse<AccountInfo>() {
            @Override
            public void onSucceed(AccountInfo data) {
                // 数据获取成功，更新内存缓存
                MNWSDK.getInstance().setAccountInfo(data);

                // 通知成功
                accountInfoState.postValue(new AccountInfoState.Success(data));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // An invalid-token error also clears the stored user info through
                // MiniLoginController. Any other error only posts an Error state.
                if (errorCode == AppErrorUtil.AppError.TOKEN_INVALID.getCode()) {
                    MiniLoginController.getInstance().clearUserInfo();
                }

                // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
                // default text.
                String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? "账户信息获取失败" : errorMsg;
                // 通知失败
                accountInfoState.postValue(new AccountInfoState.Error(errorCode, finalErrorMsg));

            }
        });
    }


    public LiveData<LoginState> getLoginState() {
        return loginState;
    }

    public LiveData<AccountInfoState> getAccountInfoState() {
        return accountInfoState;
    }

    /**
     * The shared path for phone login, account login and registration. It shows loading and runs
     * the action with a single callback, and on success posts LoginState.Success with the UToken
     * and isRegister. On failure the toast shows the parsed message, while the Error state carries
     * errorMsg unparsed. If the action throws, the exception's message is used; for a
     * RuntimeException wrapping a cause, that message is the cause's toString.
     */
    private void handleLogin(String loadingMsg, boolean isRegister, LoginAction action){
        showLoading(loadingMsg);

        try {
            action.execute(new IMNWEventResponse<UToken>() {

                @Override
                public void onSucceed(UToken data) {
                    handleToastWithLoading(isRegister ? "注册成功" : "登录成功", true, () -> loginState.postValue(new LoginState.Success(data, isRegister)));

                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    handleToastWithLoading(AppErrorUtil.parseErrMsg(errorMsg), false);

                    loginState.postValue(new LoginState.Error(errorMsg));

                }
            });
        } catch (Exception e) {
            handleToastWithLoading(e.getMessage(), false);
            loginState.postValue(new LoginState.Error(e.getMessage()));

        }
    }


    /**
     * Sets the state and also stores it under login_state, which the constructor reads back.
     */
    private void saveLoginState(LoginState state) {
        loginState.setValue(state);
        savedStateHandle.set("login_state", state);
    }


    /**
     * Gives direct access to the SavedStateHandle. unBindPhone and changeBindPhone pass the
     * unBindVCode value through it.
     */
    public void setTmpCache(String key, String value) {
        savedStateHandle.set(key, value);
    }

    /**
     * Returns null if nothing was stored under key.
     */
    public String getTmpCache(String key) {
        return savedStateHandle.get(key);
    }

    /**
     * Lets each login flow hand its repository call to handleLogin. Because execute may throw,
     * handleLogin wraps the call in a try block.
     */
    private interface LoginAction {
        void execute(IMNWEventResponse<UToken> callback) throws Exception;
    }
}
