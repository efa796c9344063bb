/*
 * Drives the kMNWSignOut request through the example game and walks the sign-out dialog page by
 * page, using the statically imported Screens helpers to tap views by id, wait with settle, and
 * read the current page and the last toast. The phone test reuses UserCenterDialogTest.phoneUser
 * to log in, so it can rebuild the masked number and the code sent to it. The manual-mailbox test
 * registers by account name only, which leaves no bound phone.
 */
package com.zentelio.open.component.signout;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zentelio.example.GameSession;
import com.zentelio.open.component.user.UserCenterDialogTest;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.DataStoreSecurityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** kMNWSignOut through the example game: agreement, then the code check or the manual page, deletion, finish. */
@RunWith(RobolectricTestRunner.class)
public class SignOutDialogTest {

    /**
     * The mailbox in this JSON is the same text that the manual page's message must contain in the
     * second test.
     */
    private static final String SIGN_OUT = "{\"signOutAgreementUrl\":\"https://www.publisher.example/signout.html\","
            + "\"manualMailbox\":\"help@publisher.example\"}";

    @Before
    public void setUp() {
        // Clearing the secure store before each test means a USER_TOKEN written by an earlier test
        // cannot leave the game already logged in.
        DataStoreSecurityUtil.clearAll(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneUserDeletesTheAccountAfterTheCodeCheck() {
        Application app = RuntimeEnvironment.getApplication();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String phone = UserCenterDialogTest.phoneUser(game);
            // The token is kept here because the deletion removes it from the store. It is written
            // back at the end to show that the server no longer accepts it.
            String token = DataStoreSecurityUtil.readData(app, "USER_TOKEN");
            FragmentManager fm = game.activity.getSupportFragmentManager();
            game.activity.request("kMNWSignOut", SIGN_OUT);
            View root = view(dialog(fm, "sign_out_dialog"));
            // The first tap is made with the agreement box unchecked. It must only toast and stay
            // on the agreement page.
            tap(root, R.id.btnAgreeSignOut);
            assertEquals("请阅读并同意账号注销协议", toast());
            ((CheckBox) root.findViewById(R.id.cbAgreement)).setChecked(true);
            tap(root, R.id.btnAgreeSignOut);
            settle();
            assertEquals(SignOutDialog.PAGE_VERIFY, page(root));
            // The mask keeps the first three digits and everything from index 7. For an 11-digit
            // number such as 13712345678 this gives 137****5678.
            assertEquals("验证码将发送至您绑定的手机号" + phone.substring(0, 3) + "****" + phone.substring(7),
                    ((TextView) root.findViewById(R.id.tvSecureTip)).getText().toString());
            tap(root, R.id.btnVerify);
            assertEquals("请输入验证码", toast());
            // settle lets the code request finish before code(phone) reads the code that was sent
            // to the number.
            sendCode(root, R.id.cetSecureVerifyCode);
            settle();
            type(root, R.id.cetSecureVerifyCode, code(phone));
            tap(root, R.id.btnVerify);
            settle();
            assertEquals(SignOutDialog.PAGE_CONFIRM, page(root));
            tap(root, R.id.btnConfirmSignOut);
            settle();
            assertEquals(SignOutDialog.PAGE_FINISH, page(root));
            // On the finish page the close icon is hidden, and the stored token is already gone.
            assertEquals(View.GONE, root.findViewById(R.id.ivClose).getVisibility());
            assertNull(DataStoreSecurityUtil.readData(app, "USER_TOKEN"));

            // The deleted account's token no longer logs in.
            DataStoreSecurityUtil.writeData(app, "USER_TOKEN", token);
            // Restoring the old token and asking for a token login must now answer code 1.
            assertEquals(1, game.call("kMNWQueryTokenLogin", "").getResponse().getCode());
        }
    }

    @Test
    public void accountWithoutPhoneIsSentToTheManualPage() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // The account name uses nanoTime modulo 10,000,000, so repeated runs rarely collide.
            // Registering by name and password binds no phone.
            game.call("kMNWAccountRegister", "{\"account\":\"s" + System.nanoTime() % 10_000_000 + "\",\"pwd\":\"abc12345\"}");
            FragmentManager fm = game.activity.getSupportFragmentManager();
            game.activity.request("kMNWSignOut", SIGN_OUT);
            View root = view(dialog(fm, "sign_out_dialog"));
            ((CheckBox) root.findViewById(R.id.cbAgreement)).setChecked(true);
            tap(root, R.id.btnAgreeSignOut);
            settle();
            // With no bound phone, accepting the agreement leads to the insecure page instead of
            // the code check.
            assertEquals(SignOutDialog.PAGE_INSECURE, page(root));
            assertEquals("您的账号未绑定手机号，如需注销请发送邮件至help@publisher.example，我们将人工处理",
                    ((TextView) root.findViewById(R.id.tvManualMailbox)).getText().toString());
            tap(root, R.id.btnPerfunctory);
            settle();
            // The button on the manual page removes the whole dialog from the activity's fragment
            // manager.
            assertNull(fm.findFragmentByTag("sign_out_dialog"));
        }
    }
}
