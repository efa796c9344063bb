/*
 * Shows the sign-out agreement with a tappable agreement title and decides the next page from the
 * account's bound phone. updateData builds the agreement text, and its clickable span opens the
 * agreement in a web view dialog. Pressing agree with the checkbox ticked queries account info
 * with the SDK's unified token. A non-empty securePhone is cached in the shared view model and
 * leads to the verify page; any other outcome leads to the manual-handling page. The switch is
 * posted to the main thread through the SDK.
 */
package com.zentelio.open.component.signout.page;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zentelio.open.component.assist.OnPageSwitchListener;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.login.page.BaseLoginPage;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.signout.SignOutDialog;
import com.zentelio.open.component.util.DialogShowHelper;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销协议确认页面。
 * <p>
 * 展示注销协议并根据手机是否已绑定决策下一页。
 * </p>
 */
public class ConfirmAgreementPage extends BaseLoginPage {

    private TextView btnAgree;
    private TextView tvAgreementContent;
    private CheckBox cbAgreement;
    private final FragmentManager fragmentManager;

    public ConfirmAgreementPage(View rootView,
                                LoginViewModel viewModel,
                                OnPageSwitchListener pageSwitchListener,
                                FragmentManager fragmentManager) {
        super(null, rootView, null, viewModel, pageSwitchListener);
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void initViews() {
        btnAgree = rootView.findViewById(R.id.btnAgreeSignOut);
        tvAgreementContent = rootView.findViewById(R.id.tvAgreementContent);
        cbAgreement = rootView.findViewById(R.id.cbAgreement);
    }

    /**
     * Needs tvAgreementContent from initViews. The text ends with the clickable agreement title
     * built by fillSpan.
     */
    public void updateData(@Nullable String signOutUrl) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("我已详细阅读并同意");
        fillSpan("账号注销协议", signOutUrl, ssb);
        tvAgreementContent.setText(ssb);
        tvAgreementContent.setTextSize(13);
        // A ClickableSpan receives no taps without LinkMovementMethod. The transparent highlight
        // stops the tapped span from being tinted.
        tvAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementContent.setHighlightColor(Color.TRANSPARENT);
    }

    private void fillSpan(String agreementName, @Nullable String agreementUrl, SpannableStringBuilder ssb) {
        // Adds the 《 and 》 marks only where they are missing, so an already wrapped name is not
        // wrapped twice.
        if (!agreementName.startsWith("《")) {
            agreementName = "《" + agreementName;
        }
        if (!agreementName.endsWith("》")) {
            agreementName += "》";
        }
        // The span covers only the appended title. With the 9-character prefix from updateData and
        // the 8-character 《账号注销协议》, start is 9 and the span ends at 17.
        int start = ssb.length();
        ssb.append(agreementName);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement(agreementUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the primary colour without the default underline.
                ds.setColor(rootView.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void openAgreement(@Nullable String signOutUrl) {
        String curUrl = signOutUrl;
        // A null or empty URL falls back to a fixed policy page.
        if (TextUtils.isEmpty(signOutUrl)) {
            curUrl = "https://www.sdk-portal.example/privacy_policy.html";
        }
        DialogShowHelper.showOnce(
                AgreementWebViewDialog.newInstance("用户协议", curUrl, false),
                fragmentManager,
                "agreement_webview",
                null
        );
    }

    @Override
    protected void setupListeners() {
        btnAgree.setOnClickListener(v -> {
            // The checkbox must be ticked before any account query is made.
            if (cbAgreement == null || !cbAgreement.isChecked()) {
                showToast("请阅读并同意账号注销协议");
                return;
            }
            checkMobileBind();
        });
    }

    private void checkMobileBind() {
        String unifiedToken = MNWSDK.getInstance().getUToken().getUnifiedToken();
        MNWSDK.getInstance().queryAccountInfoByToken(unifiedToken, new IMNWEventResponse<String>() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String securePhone = json.optString("securePhone");
                    // optString returns an empty string for a missing key, so a response without
                    // securePhone is treated as having no bound phone.
                    if (TextUtils.isEmpty(securePhone)) {
                        handleCheckResult(SignOutDialog.PAGE_INSECURE);
                    } else {
                        // Cached before switching, because switchToPage(PAGE_VERIFY) makes the
                        // verify page read this key for its tip.
                        viewModel.setTmpCache("securePhone", securePhone);
                        handleCheckResult(SignOutDialog.PAGE_VERIFY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handled like a failed request: the user is sent to
                    // the manual-handling page.
                    handleCheckResult(SignOutDialog.PAGE_INSECURE);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                handleCheckResult(SignOutDialog.PAGE_INSECURE);
            }
        });
    }

    private void handleCheckResult(int page) {
        // Posted through the SDK's main-thread runner because the switch changes views, and the
        // response callback's thread is not relied on.
        MNWSDK.getInstance().runOnMainThread(() -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(page);
            }
        });
    }

    @Override
    public void updateButtonState() {
    }
}
