/*
 * Checks the login dialog's client-side rules without completing a login. Each test opens
 * kMNWUnifiedLogin with PRIVACY and reads the ViewFlipper's page index, the enabled state of
 * buttons and the latest toast after each tap. The checks show the order of validation on each
 * page (agreement first, then field formats) and how the back links move between pages. They also
 * show that closing the dialog answers the pending request with an error.
 */
package com.zentelio.open.component.login;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.belretra.overseas.core.billing.ScriptedServer;

import com.zentelio.example.GameSession;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.login.R;
import com.zentelio.open.login.module.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login dialog's page rules: validation with the code's own toasts, page switching, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    /**
     * Two agreement entries, the second with an empty url. Their names make up the agreement
     * sentence checked below.
     */
    static final String PRIVACY = "{\"dismissible\":true,\"accountLogin\":true,\"privacyList\":[{\"name\":\"用户协议\",\"url\":\"https://www.publisher.example/a.html\"},"
            + "{\"name\":\"隐私政策\",\"url\":\"\"}]}";

    @Test
    public void phoneAndAccountPagesNeedTheAgreementAndValidInput() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            game.activity.request("kMNWUnifiedLogin", PRIVACY);
            View root = view(dialog(game.activity.getSupportFragmentManager(), "login_dialog"));
            assertEquals(LoginDialog.PAGE_PHONE_LOGIN, page(root));
            // The sentence is built from the entries' names, each inside book-title marks.
            assertEquals("我已详细阅读并同意《用户协议》和《隐私政策》",
                    ((TextView) on(root, R.id.tvAgreementContent)).getText().toString());

            type(root, R.id.cetPhone, "13800000000");
            // A phone alone does not enable the login button; the code field has to be filled too.
            assertFalse(on(root, R.id.btnPhoneLogin).isEnabled());
            sendCode(root, R.id.cetPhoneVerifyCode);
            assertEquals("请阅读并同意用户协议和隐私政策", toast());
            ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
            type(root, R.id.cetPhone, "12800000000");
            // Eleven digits are not enough: this number is still refused on submit, so the phone
            // check is more than a length check.
            type(root, R.id.cetPhoneVerifyCode, "123456");
            // Both fields filled enable the button even with a phone that fails the check, because
            // the check runs on tap.
            assertTrue(on(root, R.id.btnPhoneLogin).isEnabled());
            tap(root, R.id.btnPhoneLogin);
            assertEquals("请输入正确的手机号", toast());

            tap(root, R.id.llLoginAccount);
            assertEquals(LoginDialog.PAGE_PASSWORD_LOGIN, page(root));
            assertEquals(View.VISIBLE, root.findViewById(R.id.ivBack).getVisibility());
            type(root, R.id.cetAccount, "   ");
            type(root, R.id.cetPassword, "abc12345");
            tap(root, R.id.btnAccountLogin);
            // The box ticked on the phone page does not count here, so the agreement toast comes
            // before any account check.
            assertEquals("请阅读并同意用户协议和隐私政策", toast());
            ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
            tap(root, R.id.btnAccountLogin);
            // An account of only spaces is treated as empty.
            assertEquals("请输入账号", toast());

            tap(root, R.id.ivBack);
            assertEquals(LoginDialog.PAGE_PHONE_LOGIN, page(root));
        }
    }

    @Test
    public void registerForgotAndResetPagesCheckTheirFields() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            game.activity.request("kMNWUnifiedLogin", PRIVACY);
            View root = view(dialog(game.activity.getSupportFragmentManager(), "login_dialog"));
            tap(root, R.id.llLoginAccount);
            tap(root, R.id.tvCreateAccount);
            assertEquals(LoginDialog.PAGE_REGISTER, page(root));
            ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
            type(root, R.id.cetRegisterAccount, "1234");
            type(root, R.id.cetRegisterPassword, "abc12345");
            type(root, R.id.cetRegisterConfirmPassword, "abc12345");
            tap(root, R.id.btnRegister);
            // An account made only of digits is refused.
            assertEquals("账号必须是4-16位数字和字母的组合", toast());
            type(root, R.id.cetRegisterAccount, "player1");
            type(root, R.id.cetRegisterPassword, "abcdefgh");
            tap(root, R.id.btnRegister);
            // A password made only of letters is refused.
            assertEquals("密码必须是8-12位包含字母和数字的组合", toast());
            type(root, R.id.cetRegisterPassword, "abc12345");
            type(root, R.id.cetRegisterConfirmPassword, "abc12346");
            tap(root, R.id.btnRegister);
            // A confirmation that differs by one character is refused.
            assertEquals("两次输入的密码不一致", toast());

            tap(root, R.id.ivBack);
            tap(root, R.id.llLoginAccount);
            tap(root, R.id.tvForgotPassword);
            assertEquals(LoginDialog.PAGE_FORGOT_PASSWORD, page(root));
            // No agreement on this page: the phone is checked first.
            type(root, R.id.cetForgotAccount, "player1");
            type(root, R.id.cetForgotPhone, "1380000000");
            sendCode(root, R.id.cetForgotVerifyCode);
            // A ten-digit phone is refused with the phone toast.
            assertEquals("请输入正确的手机号", toast());
            // The reset code goes to the phone that passed the check.
            try (ScriptedServer server = new ScriptedServer().answer(200, "{\"tars_ret\":0}")) {
                type(root, R.id.cetForgotPhone, "13800000000");
                sendCode(root, R.id.cetForgotVerifyCode);
                // settle lets the code request reach the ScriptedServer before the server is
                // closed at the end of the try.
                settle();
                assertEquals("13800000000", server.requests.get(0).body.getString("accountNum"));
            }
            // The back link on this page returns to the password page, not the phone page.
            tap(root, R.id.tvBackToLogin);
            assertEquals(LoginDialog.PAGE_PASSWORD_LOGIN, page(root));
        }
    }

    @Test
    public void agreementLinkOpensAndCloseAnswers501() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            CallInfo login = game.activity.request("kMNWUnifiedLogin", PRIVACY);
            LoginDialog dialog = dialog(game.activity.getSupportFragmentManager(), "login_dialog");
            View root = view(dialog);
            TextView terms = (TextView) on(root, R.id.tvAgreementContent);
            android.text.Spanned text = (android.text.Spanned) terms.getText();
            // Spans come back in text order, so index 1 is the second link in the sentence.
            text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[1].onClick(terms);
            // The web dialog opens as a child of the login dialog.
            AgreementWebViewDialog web = dialog(dialog.getChildFragmentManager(), "agreement_webview");
            assertEquals("用户协议", ((TextView) view(web).findViewById(R.id.tvAgreementTitle)).getText().toString());
            assertEquals("https://www.publisher.example/privacy_policy.html",
                    org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(web).findViewById(R.id.wvAgreement)).getLastLoadedUrl());
            // Closing the web dialog leaves the login dialog open for the next tap.
            view(web).findViewById(R.id.ivAgreementClose).performClick();
            GameSession.idle(50);

            // Closing the login dialog answers the pending request within 3 s, so the caller is
            // not left waiting.
            tap(root, R.id.ivClose);
            CallInfo answer = game.await(c -> c == login && c.getResponse() != null, 3000);
            assertEquals(5, answer.getResponse().getCode());
            assertTrue(answer.getResponse().getMsg().contains("501"));
        }
    }
}
