/*
 * Drives kMNWMiniUserCenter through the example game. It logs in a phone user, opens the
 * user-center dialog, and walks its change-phone pages and its logout button. The public static
 * phoneUser is also used by the sign-out test. Response code -4 is asserted whenever nobody is
 * logged in: before login, after the phone change and after logout.
 */
package com.zentelio.open.component.user;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zentelio.example.GameSession;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.DataStoreSecurityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadLocalRandom;

/** kMNWMiniUserCenter through the example game: the account shown, the phone changed, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogTest {

    @Before
    public void setUp() {
        // Wiping the store first keeps a token left by another test from counting as a login.
        DataStoreSecurityUtil.clearAll(RuntimeEnvironment.getApplication());
    }

    /** Logs a new phone user in through kMNWGetVerifyCode and kMNWMobileLogin; returns the phone. */
    public static String phoneUser(GameSession game) {
        // nextInt(89_999_999) yields 0 to 89,999,998, so the suffix runs from 10,000,000 to
        // 99,999,998 and always has eight digits. With the "137" prefix the number always has 11
        // digits, for example 13710000000.
        String phone = "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
        // The code request's answer is not checked. If no code was sent, the login assertion below
        // fails instead.
        game.call("kMNWGetVerifyCode", "{\"areaCode\":\"+86\",\"codeType\":1,\"mobile\":\"" + phone + "\"}");
        assertEquals(0, game.call("kMNWMobileLogin", "{\"areaCode\":\"+86\",\"mobile\":\"" + phone
                + "\",\"verifyCode\":\"" + code(phone) + "\"}").getResponse().getCode());
        return phone;
    }

    @Test
    public void changesTheBoundPhoneThenAsksToLogInAgain() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // Before any login the user center answers -4 and opens no dialog.
            assertEquals(-4, game.call("kMNWMiniUserCenter", "").getResponse().getCode());
            String phone = phoneUser(game);
            FragmentManager fm = game.activity.getSupportFragmentManager();
            assertEquals(0, game.call("kMNWMiniUserCenter", "").getResponse().getCode());
            UserCenterDialog dialog = dialog(fm, "user_center");
            View root = view(dialog);
            // settle lets the dialog fill in the account line before it is read.
            settle();
            assertEquals("当前账号：" + phone, ((TextView) root.findViewById(R.id.tvUserName)).getText().toString());

            tap(root, R.id.btnBindPhone);
            // Page 1 shows the current number, which must be unbound with a code sent to it. Page
            // 2 takes the new number.
            assertEquals(1, page(root));
            assertEquals(phone, ((TextView) root.findViewById(R.id.tvUnbindPhone)).getText().toString());
            sendCode(root, R.id.cetUnbindVerifyCode);
            settle();
            type(root, R.id.cetUnbindVerifyCode, code(phone));
            tap(root, R.id.btnUnbindSubmit);
            settle();
            assertEquals(2, page(root));
            // The new number keeps every digit after the prefix, so it has the same length and
            // differs only in its first three digits.
            String newPhone = "136" + phone.substring(3);
            type(root, R.id.cetBindPhone, newPhone);
            sendCode(root, R.id.cetBindVerifyCode);
            settle();
            type(root, R.id.cetBindVerifyCode, code(newPhone));
            tap(root, R.id.btnBindSubmit);
            settle();
            // The success tip is shown by the dialog itself, so it is looked up in the dialog's
            // child fragment manager and not the activity's.
            View tip = view(dialog(dialog.getChildFragmentManager(), "show_bind_confirm"));
            assertEquals("您已成功将登录手机更换为" + newPhone + "，请重新登录！",
                    ((TextView) tip.findViewById(R.id.tvAskTitle)).getText().toString());
            tip.findViewById(R.id.tvAskConfirm).performClick();
            settle();
            // Confirming the tip closes the user center and ends the login, which the -4 on the
            // next call confirms.
            assertNull(fm.findFragmentByTag("user_center"));
            assertEquals(-4, game.call("kMNWMiniUserCenter", "").getResponse().getCode());
        }
    }

    @Test
    public void logoutButtonLogsOut() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            phoneUser(game);
            FragmentManager fm = game.activity.getSupportFragmentManager();
            game.call("kMNWMiniUserCenter", "");
            tap(view(dialog(fm, "user_center")), R.id.btnLogout);
            settle();
            // Logout toasts its success message, closes the dialog, and leaves no logged-in user.
            assertEquals("登出成功", toast());
            assertNull(fm.findFragmentByTag("user_center"));
            assertEquals(-4, game.call("kMNWMiniUserCenter", "").getResponse().getCode());
        }
    }
}
