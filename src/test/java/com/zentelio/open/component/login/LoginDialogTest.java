/*
 * Drives full login journeys through the example game's dialogs against the running backend. Each
 * test sends kMNWUnifiedLogin from the game activity, works the shown dialog with the Screens
 * helpers, and reads the answer from the returned CallInfo. Phone codes come from the backend's
 * log through Screens.code. Phones and accounts are random for each test, so a test never meets
 * one already registered. The secure store is cleared before each test, so a stored token only
 * exists within the test that created it.
 */
package com.zentelio.open.component.login;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentelio.example.GameSession;
import com.zentelio.open.component.dialog.RealNameAuthDialog;
import com.zentelio.open.login.R;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.DataStoreSecurityUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/** kMNWUnifiedLogin through the example game: the login dialog's pages driven by their view ids against the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Shares LoginPagesTest's dialog options, so both classes open the same pages with the same
     * agreement text.
     */
    static final String LOGIN_UI = LoginPagesTest.PRIVACY;

    @Before
    public void setUp() {
        // The SDK keeps its secure store across tests of one JVM: start as a fresh install.
        DataStoreSecurityUtil.clearAll(RuntimeEnvironment.getApplication());
    }

    static String newPhone() {
        // nextInt(89_999_999) gives 0 to 89,999,998, so the suffix always has eight digits and the
        // phone eleven. For example, 0 gives 13910000000.
        return "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    static JSONObject answered(GameSession game, CallInfo request) throws Exception {
        // Waits up to 10 s for this very CallInfo, compared by identity, to carry a response. A
        // code other than 0 fails the test and shows the response's message.
        CallInfo answer = game.await(c -> c == request && c.getResponse() != null, 10_000);
        assertEquals(answer.getResponse().getMsg(), 0, answer.getResponse().getCode());
        // The result string is parsed as the user's JSON, which holds fields such as userId.
        return new JSONObject(answer.getResponse().getResult());
    }

    /** Phone and code on the phone page, the agreement ticked. */
    static void phoneLogin(View root, String phone) {
        ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
        type(root, R.id.cetPhone, phone);
        sendCode(root, R.id.cetPhoneVerifyCode);
        // Settling lets the code request reach the backend before the code is read from its log.
        settle();
        type(root, R.id.cetPhoneVerifyCode, code(phone));
        tap(root, R.id.btnPhoneLogin);
    }

    @Test
    public void phoneCodeLogsInThenTheStoredTokenLogsInWithoutTheDialog() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            FragmentManager fm = game.activity.getSupportFragmentManager();
            CallInfo login = game.activity.request("kMNWUnifiedLogin", LOGIN_UI);
            phoneLogin(view(dialog(fm, "login_dialog")), newPhone());
            JSONObject user = answered(game, login);
            // Gives the dialog time to close after the answer is delivered.
            settle();
            assertNull(fm.findFragmentByTag("login_dialog"));

            CallInfo again = game.activity.request("kMNWUnifiedLogin", LOGIN_UI);
            // The second request is answered with the same userId and no dialog is added, which
            // shows the token stored by the first login is used.
            assertEquals(user.getString("userId"), answered(game, again).getString("userId"));
            assertNull(fm.findFragmentByTag("login_dialog"));
        }
    }

    @Test
    public void registerBindsAPhoneThenForgotPasswordResetsIt() throws Exception {
        // Account names are p plus seven digits, for example p1234567, which mixes a letter with
        // digits as the register page requires.
        String account = "p" + ThreadLocalRandom.current().nextInt(1_000_000, 9_999_999);
        String phone = newPhone();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            FragmentManager fm = game.activity.getSupportFragmentManager();
            CallInfo register = game.activity.request("kMNWUnifiedLogin", LOGIN_UI);
            LoginDialog dialog = dialog(fm, "login_dialog");
            View root = view(dialog);
            tap(root, R.id.llLoginAccount);
            tap(root, R.id.tvCreateAccount);
            ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
            type(root, R.id.cetRegisterAccount, account);
            type(root, R.id.cetRegisterPassword, "abc12345");
            type(root, R.id.cetRegisterConfirmPassword, "abc12345");
            tap(root, R.id.btnRegister);
            // Registering answers the pending request before the phone is bound.
            String userId = answered(game, register).getString("userId");

            // After registering, a bind-phone guide opens as a child of the login dialog.
            // Confirming it moves the login dialog to its bind-phone page.
            view(dialog(dialog.getChildFragmentManager(), "bind_phone_guide")).findViewById(R.id.tvAskConfirm).performClick();
            GameSession.idle(50);
            assertEquals(LoginDialog.PAGE_BIND_PHONE, page(root));
            type(root, R.id.cetBindPhone, phone);
            sendCode(root, R.id.cetBindVerifyCode);
            settle();
            type(root, R.id.cetBindVerifyCode, code(phone));
            tap(root, R.id.btnBindSubmit);
            settle();
            assertNull(fm.findFragmentByTag("login_dialog"));

            // Adds forceLogin true to the options. With it, the dialog is shown even though a
            // token is now stored.
            CallInfo login = game.activity.request("kMNWUnifiedLogin", LOGIN_UI.replace("{", "{\"forceLogin\":true,"));
            root = view(dialog(fm, "login_dialog"));
            tap(root, R.id.llLoginAccount);
            tap(root, R.id.tvForgotPassword);
            type(root, R.id.cetForgotAccount, account);
            type(root, R.id.cetForgotPhone, phone);
            sendCode(root, R.id.cetForgotVerifyCode);
            settle();
            type(root, R.id.cetForgotVerifyCode, code(phone));
            tap(root, R.id.btnForgotSubmit);
            settle();
            // A correct account, phone and code move the dialog to the reset page instead of
            // closing it.
            assertEquals(LoginDialog.PAGE_RESET_PASSWORD, page(root));
            type(root, R.id.cetResetPassword, "xyz98765");
            type(root, R.id.cetResetConfirmPassword, "xyz98765");
            tap(root, R.id.btnResetSubmit);
            settle();
            // After a reset the dialog returns to the password page, where the new password must
            // log in as the same user.
            assertEquals(LoginDialog.PAGE_PASSWORD_LOGIN, page(root));
            ((CheckBox) on(root, R.id.cbAgreement)).setChecked(true);
            type(root, R.id.cetAccount, account);
            type(root, R.id.cetPassword, "xyz98765");
            tap(root, R.id.btnAccountLogin);
            assertEquals(userId, answered(game, login).getString("userId"));
        }
    }

    @Test
    public void realNameDialogFollowsTheLoginAndAMinorIsKickedWhenPlayTimeEnds() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            // Tenement 1002 asks its players to be real-named.
            game.call("kMNWInit", "{\"isTest\":true,\"adId\":1,\"tenementId\":\"1002\",\"loginKey\":\"login-key\","
                    + "\"payKey\":\"pay-key\",\"reportKey\":\"report-key\",\"isOneTapLogin\":false}");
            FragmentManager fm = game.activity.getSupportFragmentManager();
            CallInfo login = game.activity.request("kMNWUnifiedLogin", LOGIN_UI);
            phoneLogin(view(dialog(fm, "login_dialog")), newPhone());
            // For this tenement the login is followed by the real-name dialog, and the login
            // request is awaited only after that dialog is submitted.
            View root = view(dialog(fm, "real_name_auth"));
            type(root, R.id.cetRealName, "张三");
            type(root, R.id.cetIdCard, "110105201201011238");
            tap(root, R.id.btnSubmit);
            // The first identity number is refused with the dialog's own toast, and the same
            // dialog then takes the second number.
            assertEquals("请输入正确的身份证号码", toast());
            type(root, R.id.cetIdCard, "110105201201011237");
            tap(root, R.id.btnSubmit);
            settle();
            // Two settle passes, about four seconds, let the submission and the login answer
            // finish.
            settle();
            JSONObject user = answered(game, login);
            assertEquals(3, user.getInt("realNameAuthStatus"));
            assertNull(fm.findFragmentByTag("real_name_auth"));

            settle();
            // Advances the main looper's clock by an hour, which runs the scheduled play-time
            // check that ends with the anti-addiction dialog.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(1));
            android.widget.TextView title = view(dialog(fm, "anti_addiction")).findViewById(R.id.tvAskTitle);
            assertEquals("下线提示", title.getText().toString());
        }
    }

    @Test
    public void aRecreatedRealNameDialogStillSubmitsForItsUserAndReportsTheResult() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            CallInfo login = game.activity.request("kMNWUnifiedLogin", LOGIN_UI);
            phoneLogin(view(dialog(game.activity.getSupportFragmentManager(), "login_dialog")), newPhone());
            String userId = answered(game, login).getString("userId");

            // Shown as the login follow-up shows it, then recreated with its activity by a configuration change.
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            List<String> results = new CopyOnWriteArrayList<>();
            RealNameAuthDialog shown = RealNameAuthDialog.newInstance(userId);
            shown.setOnRealNameCallback(new RealNameAuthDialog.OnRealNameCallback() {
                @Override
                public void onEvent(int realNameAuthStatus, int age, boolean pass) {
                    results.add("event " + realNameAuthStatus + " " + pass);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRNS(int realNameAuthStatus, int age) {
                }

                @Override
                public void onSwitch() {
                }
            });
            // Shown on a separate host activity, so recreating that host affects only this dialog.
            shown.show(host.get().getSupportFragmentManager(), "real_name_auth");
            dialog(host.get().getSupportFragmentManager(), "real_name_auth");
            // recreate rebuilds the activity, and the fragment manager restores the dialog as a
            // new instance, which the next lookup finds.
            host.recreate();
            View root = view(dialog(host.get().getSupportFragmentManager(), "real_name_auth"));
            type(root, R.id.cetRealName, "张三");
            type(root, R.id.cetIdCard, "110105199001011232");
            tap(root, R.id.btnSubmit);
            settle();
            settle();
            // Exactly one event reached the callback that was set before the recreation.
            assertEquals(List.of("event 2 false"), results);
        }
    }
}
