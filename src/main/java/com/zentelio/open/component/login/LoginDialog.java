/*
 * Shows the login flow as a dialog fragment whose pages are children of one ViewFlipper and whose
 * results come from a LoginViewModel. newInstance packs the feature flags and privacy list into
 * arguments, and onViewCreated reads them back, builds the nested PageManager (one page object per
 * flipper child) and resets to the default page. The view model's LoginState stream routes control
 * back here: success notifies the listener after a delay and then either closes or offers phone
 * binding, while navigation states switch pages. Dismissal and cancellation both remove the
 * fragment, and onDestroy releases the page manager and listener.
 */
package com.zentelio.open.component.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.dialog.BindPhoneGuideDialog;
import com.zentelio.open.component.login.page.AccountLoginPage;
import com.zentelio.open.component.login.page.BindPhonePage;
import com.zentelio.open.component.login.page.ForgotPasswordPage;
import com.zentelio.open.component.login.page.PhoneLoginPage;
import com.zentelio.open.component.login.page.RegisterPage;
import com.zentelio.open.component.login.page.ResetPasswordPage;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONArray;

/**
 * 登录弹窗
 */
public class LoginDialog extends BaseDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated; the two places must use
     * the same keys.
     */
    private static final String ARG_DIALOG_DISMISSIBLE = "dialog_dismissible";
    private static final String ARG_ACCOUNT_LOGIN = "account_login";
    private static final String ARG_QQ_LOGIN = "qq_login";
    private static final String ARG_WX_LOGIN = "wx_login";
    private static final String ARG_TAP_LOGIN = "tap_login";
    private static final String ARG_PRIVACY_LIST = "privacy_list";


    // 登录成功回调
    public interface OnLoginSuccessListener {
        /**
         * Called with the token from a LoginState.Success 1500 ms after that state arrives, before
         * the dialog closes or shows the bind-phone guide.
         */
        void onLoginSuccess(UToken data);

        /**
         * Called only from the close button, after dismiss has been requested; cancelling through
         * onCancel does not call it.
         */
        void onCancel();
    }

    // 页面常量
    public static final int PAGE_PHONE_LOGIN = 0;
    /**
     * Each page constant is also a child index in the ViewFlipper, so the layout's children must
     * stay in this order, from 0 for phone login to 5 for bind phone.
     */
    public static final int PAGE_PASSWORD_LOGIN = 1;
    public static final int PAGE_REGISTER = 2;
    public static final int PAGE_FORGOT_PASSWORD = 3;
    public static final int PAGE_RESET_PASSWORD = 4;
    public static final int PAGE_BIND_PHONE = 5;

    private OnLoginSuccessListener onLoginSuccessListener;

    private LoginViewModel viewModel;

    // 页面管理器
    private PageManager pageManager;

    /**
     * Target of the back button and of reset; it is static, so every instance shares one value,
     * and nothing here changes it from the phone login page.
     */
    private static int defaultPage = PAGE_PHONE_LOGIN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Each flag is read behind args != null, so a dialog created without arguments gets false
        // for every flag instead of the getBoolean defaults: no close button and all four login
        // options off.
        boolean isDismissible = args != null && args.getBoolean(ARG_DIALOG_DISMISSIBLE, true);
        boolean accountLogin = args != null && args.getBoolean(ARG_ACCOUNT_LOGIN, true);
        boolean qqLogin = args != null && args.getBoolean(ARG_QQ_LOGIN, true);
        boolean wxLogin = args != null && args.getBoolean(ARG_WX_LOGIN, true);
        boolean tapLogin = args != null && args.getBoolean(ARG_TAP_LOGIN, false);
        String privacyList = null;
        if (args != null) {
            privacyList = args.getString(ARG_PRIVACY_LIST);
        }

        // 初始化页面管理器
        pageManager = new PageManager(this, view, viewModel, privacyList);
        // The PageManager above received the viewModel field as it stood, so setupViewModel must
        // have assigned it before this point; the login flags go only to the phone login page.
        pageManager.processArguments(this,accountLogin, qqLogin, wxLogin, tapLogin);

        // 初始化View
        initViews(view, isDismissible);
        // Shows the default page with its title and calls reset on every page.
        reset();
    }




    @Override
    protected void setupViewModel() {
        // Scoping the view model to this fragment keeps it across configuration changes, and the
        // pages receive this same instance through PageManager.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // 监听登录状态（在Fragment中，使用Fragment的生命周期所有者）
        viewModel.getLoginState().observe(lifecycleOwner, this::handleLoginState);
    }

    @Override
    public LoginViewModel getViewModel() {
        return viewModel;
    }



    private void initViews(View rootView, boolean isDismissible) {
        // 关闭按钮
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        // Dismisses first and then reports onCancel to the listener, if one was set.
        ivClose.setOnClickListener(v -> {
            dismiss();
            if (onLoginSuccessListener != null) {
                onLoginSuccessListener.onCancel();
            }
        });

        // A non-dismissible dialog only hides the close button; this method does not change
        // setCancelable.
        if (!isDismissible) {
            ivClose.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release drops the page manager and listener, so a callback that runs after destruction
        // finds both null.
        release();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // getDialog is null until the dialog has been created, so calling this earlier has no
        // effect.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    private void handleLoginState(LoginState state) {
        // isShowing comes from the base class; states that arrive while the dialog is not showing
        // are dropped, not queued.
        if (!isShowing) return;

        if (state instanceof LoginState.Success) {
            LoginState.Success success = (LoginState.Success) state;
            UToken uToken = success.data;
            boolean isRegister = success.isRegister;

            // 延迟回调登录结果并关闭
            handler.postDelayed(() -> {
                if (onLoginSuccessListener != null) {
                    onLoginSuccessListener.onLoginSuccess(uToken);
                }

                // A new registration keeps the dialog open and shows the guide as a child dialog,
                // so a choice to bind can still switch this dialog to PAGE_BIND_PHONE.
                if (isRegister) {
                    showBindPhoneGuide();
                } else {
                    dismiss();
                }
            }, 1500);
        } else if (state instanceof LoginState.Error) {
        } else if (state instanceof LoginState.BindSuccess) {
            // BindSuccess ends the flow once binding is done; Error states get no handling in this
            // method.
            dismiss();
        } else if (state instanceof LoginState.NavigateToPage) {
            // Navigation requested through the view model uses the same switchToPage as the pages,
            // so the title and back button update too.
            pageManager.switchToPage(((LoginState.NavigateToPage) state).page);
        }
    }

    private void reset() {
        // Guards against the view not being created yet or release having already run.
        if (pageManager != null) {
            pageManager.reset();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling by back press or outside touch also removes the fragment, but does not call
        // the listener's onCancel.
        cleanupAndDismiss();
    }

    @Override
    public void dismiss() {
        // Removal is queued before the base dismiss, so the close button, the success path and the
        // guide all take the same path.
        cleanupAndDismiss();
        super.dismiss();
    }

    /**
     * 统一清理和关闭逻辑
     */
    private void cleanupAndDismiss() {
        // 从Fragment管理器中移除
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            // commit throws IllegalStateException once state is saved, so removal is skipped then;
            // it is also skipped when the fragment is no longer added, so a second call does
            // nothing.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    protected void release() {
        super.release();
        // 清理页面管理器和监听器
        if (pageManager != null) {
            pageManager.release();
            pageManager = null;
        }
        // With the listener cleared, a delayed success callback that runs after release skips
        // notification.
        onLoginSuccessListener = null;
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
        // Must be set before a login completes; release clears it, and it is not stored in the
        // arguments, so a recreated dialog needs it set again.
        this.onLoginSuccessListener = listener;
    }

    private void showBindPhoneGuide() {
        BindPhoneGuideDialog dialog = new BindPhoneGuideDialog();
        dialog.setOnBindPhoneListener(new BindPhoneGuideDialog.OnBindPhoneListener() {
            @Override
            public void onBindPhone() {
                // Moves the still-open login dialog to the bind-phone page instead of closing it.
                pageManager.switchToPage(PAGE_BIND_PHONE);
            }

            @Override
            public void cancel() {
                // Declining to bind closes the login dialog; the token was already delivered
                // before the guide appeared.
                dismiss();
            }
        });
        // Shown through the child fragment manager, so the guide is tied to this dialog's
        // lifecycle.
        dialog.show(getChildFragmentManager(), "bind_phone_guide");
    }

    /**
     * 页面管理器内部类
     */
    private static class PageManager {
        private final ViewFlipper viewFlipper;
        private final TextView tvTitle;
        private final View ivBack;


        /**
         * Handed to every page so a page can change the displayed child and title through
         * switchToPage.
         */
        private final OnPageSwitchListener pageSwitchListener;

        // 页面实例
        private PhoneLoginPage phoneLoginPage;
        private AccountLoginPage accountLoginPage;
        private RegisterPage registerPage;
        private ForgotPasswordPage forgotPasswordPage;
        private ResetPasswordPage resetPasswordPage;
        private BindPhonePage bindPhonePage;

        /**
         * Looks up the shared header views, makes back return to defaultPage, then builds each
         * page on its flipper child.
         */
        PageManager(Fragment fragment, View rootView, LoginViewModel vm, String privacyList) {
            viewFlipper = rootView.findViewById(R.id.viewFlipper);
            tvTitle = rootView.findViewById(R.id.tvTitle);
            ivBack = rootView.findViewById(R.id.ivBack);
            pageSwitchListener = PageManager.this::switchToPage;
            ivBack.setOnClickListener(v -> switchToPage(defaultPage));
            initPages(fragment, vm, privacyList);
        }

        private void initPages(Fragment fragment, LoginViewModel vm, String privacyList) {
            // 获取ViewFlipper中的页面
            phoneLoginPage = new PhoneLoginPage(fragment, viewFlipper.getChildAt(PAGE_PHONE_LOGIN), privacyList, vm, pageSwitchListener);
            // Like the phone page above, the account and register pages get the fragment and
            // privacy list; the other three only need their view, the view model and the switch
            // listener.
            accountLoginPage = new AccountLoginPage(fragment, viewFlipper.getChildAt(PAGE_PASSWORD_LOGIN), privacyList, vm, pageSwitchListener);
            registerPage = new RegisterPage(fragment, viewFlipper.getChildAt(PAGE_REGISTER), privacyList, vm, pageSwitchListener);
            forgotPasswordPage = new ForgotPasswordPage(viewFlipper.getChildAt(PAGE_FORGOT_PASSWORD), vm, pageSwitchListener);
            resetPasswordPage = new ResetPasswordPage(viewFlipper.getChildAt(PAGE_RESET_PASSWORD), vm, pageSwitchListener);
            bindPhonePage = new BindPhonePage(viewFlipper.getChildAt(PAGE_BIND_PHONE),  vm, pageSwitchListener);
        }

        public void processArguments(DialogFragment fragment, boolean accountLogin, boolean qqLogin, boolean wxLogin, boolean tapLogin) {
            // Only the phone login page takes the login flags.
            phoneLoginPage.updateView(fragment, accountLogin, qqLogin, wxLogin, tapLogin);
        }
        void switchToPage(int page) {
            // setDisplayedChild treats page as a child index, which is why the PAGE_ constants
            // must match the layout order.
            viewFlipper.setDisplayedChild(page);
            updateTitle(page);
        }

        private void updateTitle(int page) {
            // Without a title view neither the title nor the back button is updated.
            if (tvTitle == null) return;

            switch (page) {
                case PAGE_PHONE_LOGIN:
                    tvTitle.setText("手机验证登录");
                    // Back is hidden on the default page and shown on password login; the other
                    // pages leave its visibility as it was, so reaching them from password login
                    // keeps it shown and from phone login keeps it hidden.
                    ivBack.setVisibility(View.GONE);
                    break;
                case PAGE_PASSWORD_LOGIN:
                    tvTitle.setText("账号密码登录");
                    ivBack.setVisibility(View.VISIBLE);

                    break;
                case PAGE_REGISTER:
                    tvTitle.setText("注册账号");
                    break;
                case PAGE_FORGOT_PASSWORD:
                    tvTitle.setText("手机验证");
                    break;
                case PAGE_RESET_PASSWORD:
                    tvTitle.setText("重置密码");
                    break;
                case PAGE_BIND_PHONE:
                    tvTitle.setText("绑定手机号");
                    break;
            }
        }



        void reset() {
            // Same effect as switchToPage(defaultPage), plus each page's own reset.
            viewFlipper.setDisplayedChild(defaultPage);
            updateTitle(defaultPage);
            resetPages();
        }

        private void resetPages() {
            // The null checks cover calls made after release has cleared the pages.
            if (phoneLoginPage != null) phoneLoginPage.reset();
            if (accountLoginPage != null) accountLoginPage.reset();
            if (registerPage != null) registerPage.reset();
            if (forgotPasswordPage != null) forgotPasswordPage.reset();
            if (resetPasswordPage != null) resetPasswordPage.reset();
            if (bindPhonePage != null) bindPhonePage.reset();
        }

        void clearListeners() {
            // Same null-tolerant pattern as resetPages, forwarding to each page's clearListeners.
            if (phoneLoginPage != null) phoneLoginPage.clearListeners();
            if (accountLoginPage != null) accountLoginPage.clearListeners();
            if (registerPage != null) registerPage.clearListeners();
            if (forgotPasswordPage != null) forgotPasswordPage.clearListeners();
            if (resetPasswordPage != null) resetPasswordPage.clearListeners();
            if (bindPhonePage != null) bindPhonePage.clearListeners();
        }

        void release() {
            // Drops the page references only; it does not call clearListeners or touch the views.
            phoneLoginPage = null;
            accountLoginPage = null;
            registerPage = null;
            forgotPasswordPage = null;
            resetPasswordPage = null;
            bindPhonePage = null;
        }
    }

    public static LoginDialog newInstance(
            boolean isDismissible,
            boolean accountLogin,
            boolean qqLogin,
            boolean wxLogin,
            boolean tapLogin,
            JSONArray privacyList
    ) {
        LoginDialog dialog = new LoginDialog();

        Bundle args = new Bundle();
        args.putBoolean(ARG_DIALOG_DISMISSIBLE, isDismissible);
        args.putBoolean(ARG_ACCOUNT_LOGIN, accountLogin);
        args.putBoolean(ARG_QQ_LOGIN, qqLogin);
        args.putBoolean(ARG_WX_LOGIN, wxLogin);
        args.putBoolean(ARG_TAP_LOGIN, tapLogin);
        // Stored as a string because Bundle has no JSONArray type; a null array stays null, which
        // later gives the built-in agreement list.
        args.putString(ARG_PRIVACY_LIST, privacyList != null ? privacyList.toString() : null);

        // Arguments are kept by the fragment across recreation, unlike the listener, which is set
        // through a setter.
        dialog.setArguments(args);

        return dialog;
    }
}
