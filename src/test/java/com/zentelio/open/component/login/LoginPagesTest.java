package com.zentelio.open.component.login;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.zentelio.example.GameSession;
import com.zentelio.open.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login dialog's page rules: validation with the code's own toasts, page switching, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    private static final String PRIVACY = "{\"privacyList\":[{\"name\":\"用户协议\",\"url\":\"https://www.publisher.example/a.html\"}]}";

    @Test
    public void pagesRefuseWrongInput() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            game.activity.request("kMNWUnifiedLogin", PRIVACY);
            View root = view(dialog(game.activity.getSupportFragmentManager(), "login_dialog"));
            assertEquals(LoginDialog.PAGE_PHONE_LOGIN, page(root));

            type(root, R.id.cetPhone, "13800000000");
            sendCode(root, R.id.cetPhoneVerifyCode);
            assertEquals("请阅读并同意用户协议和隐私政策", toast());
        }
    }
}
