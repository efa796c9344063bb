/*
 * Calls each account job through GameSession.call with a JSON parameter string, then checks the
 * answer's code, message and result JSON. Codes sent to a number are read back with
 * AccountRoutes.lastCode instead of arriving by message. Refusals are checked twice: once by the
 * job's own code, and once by the server number that the message must contain. register, newPhone
 * and verifyCode build fresh accounts and numbers from SEQ, so tests do not depend on each other's
 * data.
 */
package com.zentelio.open.login.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zentelio.backend.AccountRoutes;
import com.zentelio.example.GameSession;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.DataStoreSecurityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/** The account jobs through the example game, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * SEQ starts from nanoTime modulo 100000 so names and numbers differ between runs.
     * incrementAndGet keeps each one unique within a run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private static int code(CallInfo answer) {
        return answer.getResponse().getCode();
    }

    private static String msg(CallInfo answer) {
        return answer.getResponse().getMsg();
    }

    private static JSONObject result(CallInfo answer) throws Exception {
        return new JSONObject(answer.getResponse().getResult());
    }

    private static String newPhone() {
        // %08d zero-pads to eight digits, so SEQ 4213 gives 13900004213. Since SEQ starts below
        // 100000, the number stays at 11 digits.
        return String.format("139%08d", SEQ.incrementAndGet());
    }

    /** Registers a fresh account (pwd "secret1") and answers its UToken JSON with the account name added. */
    private static JSONObject register(GameSession game) throws Exception {
        String account = "acc" + SEQ.incrementAndGet();
        CallInfo answer = game.call("kMNWAccountRegister", "{\"account\":\"" + account + "\",\"pwd\":\"secret1\"}");
        assertEquals(0, code(answer));
        // put adds the name to the parsed result in place and returns the same object. Tests can
        // then read userId, unifiedToken and account from one JSON.
        return result(answer).put("account", account);
    }

    private static CallInfo verifyCode(GameSession game, String param) {
        // The caller's fragment is spliced in after areaCode. It must therefore be comma-separated
        // fields with no surrounding braces.
        return game.call("kMNWGetVerifyCode", "{\"areaCode\":\"+86\"," + param + "}");
    }

    private static CallInfo phoneLogin(GameSession game, String phone, String code) {
        return game.call("kMNWMobileLogin", "{\"mobile\":\"" + phone + "\",\"areaCode\":\"+86\",\"verifyCode\":\"" + code + "\"}");
    }

    @Test
    public void phoneCodeLoginRegistersTheNumberAndStoresTheToken() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // A mobile with letters is answered with 31, and only then is a real number tried.
            assertEquals(31, code(verifyCode(game, "\"codeType\":1,\"mobile\":\"12ab\"")));
            String phone = newPhone();
            assertEquals(0, code(verifyCode(game, "\"codeType\":1,\"mobile\":\"" + phone + "\"")));
            String sent = AccountRoutes.lastCode(phone);
            CallInfo login = phoneLogin(game, phone, sent);
            assertEquals(0, code(login));
            // The first code login of a new number answers isLogin false. The stored USER_TOKEN is
            // exactly the result string.
            assertFalse(result(login).getBoolean("isLogin"));
            assertEquals(login.getResponse().getResult(), DataStoreSecurityUtil.readData(game.activity, "USER_TOKEN"));

            // Logging in again with the same code is refused with 39, and the message carries
            // 1045.
            CallInfo reused = phoneLogin(game, phone, sent);
            assertEquals(39, code(reused));
            assertTrue(msg(reused).contains("1045"));
        }
    }

    @Test
    public void accountRegisterAndLoginAnswerTheServersRefusals() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            JSONObject user = register(game);
            assertFalse(user.getBoolean("isLogin"));
            // Registering an existing name answers 37 with 1030. A wrong password on login answers
            // 39 with 1044.
            CallInfo again = game.call("kMNWAccountRegister", "{\"account\":\"" + user.getString("account") + "\",\"pwd\":\"secret1\"}");
            assertEquals(37, code(again));
            assertTrue(msg(again).contains("1030"));

            CallInfo login = game.call("kMNWAccountLogin", "{\"account\":\"" + user.getString("account") + "\",\"pwd\":\"secret1\"}");
            assertEquals(0, code(login));
            assertTrue(result(login).getBoolean("isLogin"));
            assertEquals(user.getString("userId"), result(login).getString("userId"));
            CallInfo wrong = game.call("kMNWAccountLogin", "{\"account\":\"" + user.getString("account") + "\",\"pwd\":\"secret2\"}");
            assertEquals(39, code(wrong));
            assertTrue(msg(wrong).contains("1044"));
        }
    }

    @Test
    public void requestsSignedWithAnotherLoginKeyAreRefused() {
        try (GameSession game = GameSession.overseas()) {
            // This test calls kMNWInit with a different loginKey instead of game.init(). Every
            // later request is signed with that key and refused with 37 and 1014.
            game.call("kMNWInit", "{\"isTest\":true,\"tenementId\":\"1001\",\"loginKey\":\"other-key\"}");
            CallInfo answer = game.call("kMNWAccountRegister", "{\"account\":\"acc" + SEQ.incrementAndGet() + "\",\"pwd\":\"secret1\"}");
            assertEquals(37, code(answer));
            assertTrue(msg(answer).contains("1014"));
        }
    }

    @Test
    public void bindOperateBindsAndUnbindsWithTheCodesSent() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String token = register(game).getString("unifiedToken");
            String phone = newPhone();
            assertEquals(0, code(verifyCode(game, "\"codeType\":2,\"mobile\":\"" + phone + "\",\"unifiedToken\":\"" + token + "\"")));
            // The template takes operateType and code. Type 1 binds and type 2 unbinds, and on
            // success the bound number comes back in msg rather than in the result.
            String bind = "{\"unifiedToken\":\"" + token + "\",\"operateType\":%d,\"verifyCode\":\"%s\"}";
            CallInfo wrong = game.call("kMNWBindOperate", String.format(bind, 1, "bad"));
            assertEquals(58, code(wrong));
            assertTrue(msg(wrong).contains("1032"));
            CallInfo bound = game.call("kMNWBindOperate", String.format(bind, 1, AccountRoutes.lastCode(phone)));
            assertEquals(0, code(bound));
            assertEquals(phone, msg(bound));

            // codeType 3 sends only the token. The code still goes to the bound number, so
            // lastCode(phone) reads it for the unbind.
            assertEquals(0, code(verifyCode(game, "\"codeType\":3,\"unifiedToken\":\"" + token + "\"")));
            assertEquals(0, code(game.call("kMNWBindOperate", String.format(bind, 2, AccountRoutes.lastCode(phone)))));
        }
    }

    @Test
    public void resetPwdSetsThePasswordOfTheNumbersAccount() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String phone = newPhone();
            verifyCode(game, "\"codeType\":1,\"mobile\":\"" + phone + "\"");
            assertEquals(0, code(phoneLogin(game, phone, AccountRoutes.lastCode(phone))));
            // codeType 4 names the account by its phone number with loginStatus 0. The reset then
            // addresses the same account by the number in userId.
            assertEquals(0, code(verifyCode(game, "\"codeType\":4,\"username\":\"" + phone + "\",\"loginStatus\":0")));
            String reset = "{\"userId\":\"" + phone + "\",\"pwd\":\"newpass1\",\"verifyCode\":\"%s\"}";
            CallInfo wrong = game.call("kMNWResetPwd", String.format(reset, "bad"));
            assertEquals(67, code(wrong));
            assertTrue(msg(wrong).contains("1032"));
            assertEquals(0, code(game.call("kMNWResetPwd", String.format(reset, AccountRoutes.lastCode(phone)))));
            // Logging in with the number as the account name and the new password shows the reset
            // took effect.
            assertEquals(0, code(game.call("kMNWAccountLogin", "{\"account\":\"" + phone + "\",\"pwd\":\"newpass1\"}")));
        }
    }

    @Test
    public void realNameAuthAnswersTheStateFromTheIdNumber() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String userId = register(game).getString("userId");
            String auth = "{\"userId\":\"" + userId + "\",\"idName\":\"Li Lei\",\"idCard\":\"%s\"}";
            // The eight digits after the six-digit prefix are read as the birth date: 110101
            // 19900101 1234 gives birthday 1990-01-01, status 2 and isRealname. A four-digit id is
            // answered with 28 and 1071.
            CallInfo adult = game.call("kMNWRealNameAuth", String.format(auth, "110101199001011234"));
            assertEquals(0, code(adult));
            assertEquals(2, result(adult).getInt("realNameAuthStatus"));
            assertTrue(result(adult).getBoolean("isRealname"));
            assertEquals("1990-01-01", result(adult).getString("birthday"));
            CallInfo bad = game.call("kMNWRealNameAuth", String.format(auth, "1234"));
            assertEquals(28, code(bad));
            assertTrue(msg(bad).contains("1071"));
        }
    }

    @Test
    public void tokenLoginChecksTheStoredTokenAndLogoutEndsIt() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            JSONObject user = register(game);
            // The token login uses the USER_TOKEN that register stored, and answers the same
            // userId.
            CallInfo token = game.call("kMNWQueryTokenLogin", "");
            assertEquals(0, code(token));
            assertEquals(user.getString("userId"), result(token).getString("userId"));

            CallInfo logout = game.call("kMNWMiniLogout", "");
            assertEquals(0, code(logout));
            assertEquals("登出成功", msg(logout));
            assertNull(DataStoreSecurityUtil.readData(game.activity, "USER_TOKEN"));
            assertEquals("The user has not logged in yet", msg(game.call("kMNWQueryTokenLogin", "")));

            // The logged-out token, still stored: the server answers 1055 and the SDK forgets it.
            user.remove("account");
            DataStoreSecurityUtil.writeData(game.activity, "USER_TOKEN", user.toString());
            CallInfo expired = game.call("kMNWQueryTokenLogin", "");
            assertEquals(1, code(expired));
            assertEquals("The token has expired. Please log in again", msg(expired));
            assertNull(DataStoreSecurityUtil.readData(game.activity, "USER_TOKEN"));
        }
    }

    @Test
    public void minorsLoginInARealNameTenementStartsTheKickTimerOfTheRemainingTime() throws Exception {
        // user is declared outside the first session so the second session can log in as the same
        // account.
        JSONObject user;
        try (GameSession game = GameSession.overseas()) {
            game.init();
            user = register(game);
            // BASIC_ISO_DATE gives yyyyMMdd. Placed after the prefix, it makes an id whose birth
            // date is exactly ten years ago.
            String born = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
            assertEquals(0, code(game.call("kMNWRealNameAuth", "{\"userId\":\"" + user.getString("userId")
                    + "\",\"idName\":\"Xiao Ming\",\"idCard\":\"110101" + born + "1234\"}")));
        }
        try (GameSession game = GameSession.overseas()) {
            // The second session inits with tenement 1002 instead of game.init(). The login answer
            // there carries realNameAuthStatus 3 and openRealNameAuth 0.
            assertEquals(0, code(game.call("kMNWInit", "{\"isTest\":true,\"tenementId\":\"1002\",\"loginKey\":\"login-key\"}")));
            CallInfo login = game.call("kMNWAccountLogin", "{\"account\":\"" + user.getString("account") + "\",\"pwd\":\"secret1\"}");
            assertEquals(0, code(login));
            assertEquals(3, result(login).getInt("realNameAuthStatus"));
            assertEquals(0, result(login).getInt("openRealNameAuth"));

            CallInfo remain = game.call("kMiniGetRemainingTime", "");
            assertEquals(0, code(remain));
            int seconds = result(remain).getInt("remainTime");
            // The remaining time is a little under 3600 seconds, allowing for the time spent since
            // login.
            assertTrue(seconds > 3500 && seconds <= 3600);
            GameSession.idle(300);
            // The main looper's clock is moved to 60 seconds before the limit, and no kick event
            // may have been answered yet. The next 61 seconds pass the limit: the kick is answered
            // with 0 and the stored token is cleared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 60));
            assertNull(game.await(c -> "rhAddictionKickEvent".equals(c.getRequest().getFun()), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            CallInfo kick = game.await(c -> "rhAddictionKickEvent".equals(c.getRequest().getFun()), 2000);
            assertNotNull(kick);
            assertEquals(0, code(kick));
            assertNull(DataStoreSecurityUtil.readData(game.activity, "USER_TOKEN"));
        }
    }

    @Test
    public void queryThirdBindListsTheAccountsThirdIdsOr84() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            register(game);
            CallInfo list = game.call("kMNWQueryThirdBind", "{}");
            assertEquals(0, code(list));
            assertEquals(0, result(list).getJSONArray("thirdInfos").length());
            // An unknown token is answered with 84. The first call, with no token, lists the
            // account's empty thirdInfos.
            CallInfo unknown = game.call("kMNWQueryThirdBind", "{\"unifiedToken\":\"no-such-token\"}");
            assertEquals(84, code(unknown));
        }
    }

    @Test
    public void kycSendVerifyAndQuery() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String account = register(game).getString("account");
            String phone = newPhone();
            assertEquals(0, code(game.call("kMNWKycSendVCode", "{\"phoneAreaCode\":\"+84\",\"phone\":\"" + phone + "\"}")));
            String verify = "{\"name\":\"Nguyen An\",\"birthday\":\"%s\",\"phoneAreaCode\":\"+84\",\"phone\":\"" + phone
                    + "\",\"verifyCode\":\"%s\"}";
            assertEquals(1032, code(game.call("kMNWKycVerify", String.format(verify, "1990-01-01", "bad"))));
            // LocalDate.toString gives yyyy-MM-dd. With a birthday seventeen years ago the answer
            // is 1102 even though the code is also wrong, while an adult birthday with a bad code
            // answers 1032.
            assertEquals(1102, code(game.call("kMNWKycVerify", String.format(verify, LocalDate.now().minusYears(17), "bad"))));
            assertEquals(0, code(game.call("kMNWKycVerify", String.format(verify, "1990-01-01", AccountRoutes.lastCode(phone)))));
            CallInfo query = game.call("kMNWKycQuery", "");
            assertEquals(0, code(query));
            // The KYC query returns the registered account name with status 1 after a successful
            // verify.
            assertEquals("{\"accountNum\":\"" + account + "\",\"status\":1}", query.getResponse().getResult());
        }
    }

    @Test
    public void sendRoleDataReachesTheUserPlugin() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            register(game);
            // request does not wait for an answer. The test idles 100 ms and then looks for the
            // plugin's submitExtendData line carrying roleName='Hero' under the OverseasSDK log
            // tag.
            game.activity.request("kMNWSendRoleData", "{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverID\":7}");
            GameSession.idle(100);
            assertTrue(ShadowLog.getLogsForTag("OverseasSDK").stream()
                    .anyMatch(l -> l.msg.startsWith("submitExtendData:") && l.msg.contains("roleName='Hero'")));
        }
    }
}
