/*
 * Runs the in-game account sign-out flow as a dialog whose body is a ViewFlipper holding five
 * pages. newInstance stores the agreement URL and the manual-handling mailbox in the fragment
 * arguments, and onViewCreated reads them back to build a PageManager. PageManager creates every
 * page on the shared dialog view and gives each one switchToPage as its listener. Pages move the
 * flow on by calling that listener, which flips the visible child and then sets the shared title
 * or refreshes the page being entered. Every page gets the same fragment-scoped LoginViewModel, so
 * they share its cache.
 */
package com.zentelio.open.component.signout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.signout.page.ConfirmAgreementPage;
import com.zentelio.open.component.signout.page.InsecureManualPage;
import com.zentelio.open.component.signout.page.SecureVerifyPage;
import com.zentelio.open.component.signout.page.SignOutConfirmPage;
import com.zentelio.open.component.signout.page.SignOutFinishPage;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.SystemApiUtil;

/**
 * 游戏内账号注销弹窗。
 * <p>
 * 负责注销弹窗的初始化与页面切换。
 * </p>
 */
public class SignOutDialog extends BaseDialogFragment {

    /**
     * Page ids are passed straight to ViewFlipper.setDisplayedChild, so each value must equal that
     * page's child position inside viewFlipper in the layout.
     */
    public static final int PAGE_AGREEMENT = 0;
    public static final int PAGE_INSECURE = 1;
    public static final int PAGE_VERIFY = 2;
    public static final int PAGE_CONFIRM = 3;
    public static final int PAGE_FINISH = 4;

    private static final String SIGN_OUT_URL = "sign_out_url";
    private static final String MANUAL_MAILBOX = "manual_mailbox";

    private LoginViewModel viewModel;
    private PageManager pageManager;
    private TextView tvTitle;

    @Override
    protected void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
    }

    @Override
    protected BaseViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sign_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // Arguments are null-checked because a dialog built without newInstance has none, and a
        // missing value reaches the pages as null.
        String signOutUrl = getArguments() != null ? getArguments().getString(SIGN_OUT_URL) : null;
        String manualMailbox = getArguments() != null ? getArguments().getString(MANUAL_MAILBOX) : null;
        // Built after initViews so that tvTitle is set before any page can call switchToPage,
        // which writes to it.
        pageManager = new PageManager(view, viewModel, signOutUrl, manualMailbox);
    }

    private void initViews(@NonNull View view) {
        // The finish page looks up this same view by the same id on the same root and hides it.
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("游戏账号注销");
    }

    public static SignOutDialog newInstance(@Nullable String signOutUrl, @Nullable String manualMailbox) {
        SignOutDialog dialog = new SignOutDialog();
        Bundle bundle = new Bundle();
        bundle.putString(SIGN_OUT_URL, signOutUrl);
        bundle.putString(MANUAL_MAILBOX, manualMailbox);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 内部页面管理器。
     * <p>
     * 管理注销流程中的各个子页面切换逻辑。
     * </p>
     */
    private class PageManager {
        private final ViewFlipper viewFlipper;
        private final OnPageSwitchListener pageSwitchListener;

        private ConfirmAgreementPage confirmAgreementPage;
        private InsecureManualPage insecureManualPage;
        private SecureVerifyPage secureVerifyPage;
        private SignOutConfirmPage signOutConfirmPage;
        private SignOutFinishPage signOutFinishPage;

        PageManager(View view, LoginViewModel viewModel, String signOutUrl, String manualMailbox) {
            viewFlipper = view.findViewById(R.id.viewFlipper);
            // Each page receives this method reference and calls it to change page. No page
            // touches the flipper directly.
            pageSwitchListener = this::switchToPage;
            initPages(view, viewModel, signOutUrl, manualMailbox);
        }

        private void initPages(View view, LoginViewModel viewModel, String signOutUrl, String manualMailbox) {
            // Only the agreement page gets the child fragment manager, which it uses to show the
            // agreement web view.
            confirmAgreementPage = new ConfirmAgreementPage(view, viewModel, pageSwitchListener, getChildFragmentManager());
            insecureManualPage = new InsecureManualPage(view, viewModel, pageSwitchListener);
            secureVerifyPage = new SecureVerifyPage(view, viewModel, pageSwitchListener);
            signOutConfirmPage = new SignOutConfirmPage(view, viewModel, pageSwitchListener);
            signOutFinishPage = new SignOutFinishPage(view, viewModel, pageSwitchListener);

            confirmAgreementPage.updateData(signOutUrl);
            insecureManualPage.updateData(manualMailbox);
            setupFooterButtons(view);
        }

        private void setupFooterButtons(View view) {
            view.findViewById(R.id.btnPerfunctory).setOnClickListener(v -> dismiss());
            view.findViewById(R.id.btnExit).setOnClickListener(v -> {
                SystemApiUtil.exitApp(getActivity());
                dismiss();
            });
        }

        void switchToPage(int page) {
            // Flips first, then applies per-page effects. For example, when the agreement page
            // finds a bound phone, switchToPage(PAGE_VERIFY) shows child 2, sets the title, and
            // lets the verify page fill its tip from the phone cached in the view model.
            viewFlipper.setDisplayedChild(page);

            switch (page) {
                // The agreement and finish pages keep the current title. The finish page is
                // reached from the confirm page, so it keeps that page's title.
                case PAGE_AGREEMENT:
                    break;
                case PAGE_INSECURE:
                    tvTitle.setText("温馨提示");
                    break;
                case PAGE_VERIFY:
                    tvTitle.setText("手机号验证");
                    secureVerifyPage.updateButtonState();
                    break;
                case PAGE_CONFIRM:
                    tvTitle.setText("游戏账号注销");
                    break;
                case PAGE_FINISH:
                    // Hides the shared header close button once the account has been deleted.
                    signOutFinishPage.updateButtonState();
                    break;
                default:
                    break;
            }
        }
    }
}
