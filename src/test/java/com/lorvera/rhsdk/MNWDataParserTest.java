/*
 * Calls MNWDataParser's static parsers with server bodies and a Capture listener that records
 * either the success value or the failure code and message. A tars_ret of 0 with data succeeds;
 * any other tars_ret, an empty body or text that isn't JSON fails with a code particular to each
 * parser, and the message carries the raw body. The login parser also stores the token on the
 * MNWSDK singleton.
 */
package com.lorvera.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNWDataParserTest {

    /**
     * code starts at -1 so an unset failure can be told apart, and value stays null when only
     * onFailed runs.
     */
    static class Capture<T> implements IMNWEventResponse<T> {
        T value;
        int code = -1;
        String msg;

        @Override
        public void onSucceed(T t) {
            value = t;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * extension is a JSON string inside JSON, hence the double escaping; it holds regOrLogin set
     * to login.
     */
    private static final String LOGIN_DATA = "{\"tars_ret\":0,\"data\":{\"unifiedToken\":\"tk\",\"userId\":\"u1\",\"pwd\":\"p\","
            + "\"age\":20,\"identityStatus\":2,\"realAuthenticationType\":1,\"extension\":\"{\\\"regOrLogin\\\":\\\"login\\\"}\"}}";

    @Test
    public void loginBodyGivesTheTokenTheRealNameStateAndTheRegFlag() {
        Capture<UToken> c = new Capture<>();
        MNWDataParser.parseLoginResponse("OWN_QUICK_REG_ACCOUNT", LOGIN_DATA, c);
        assertTrue(c.value.isSuc());
        assertEquals("tk", c.value.getUnifiedToken());
        assertEquals("u1", c.value.getUserId());
        assertEquals(2, c.value.getRealNameAuthStatus());
        assertEquals(1, c.value.getOpenRealNameAuth());
        assertTrue(c.value.isLogin());
        // The extension handed back holds accountNum taken from userId and pwd, not the server's
        // extension.
        assertEquals("{\"accountNum\":\"u1\",\"pwd\":\"p\"}", c.value.getExtension());
        assertEquals("tk", MNWSDK.getInstance().getUToken().getUnifiedToken());

        // A register answer is never a returning login, whatever its extension says.
        Capture<UToken> reg = new Capture<>();
        // The same body as a register answer gives isLogin false.
        MNWDataParser.parseRegisterResponse(LOGIN_DATA, reg);
        assertFalse(reg.value.isLogin());
    }

    @Test
    public void eachParserFailsWithItsOwnCodeAndTheServersBody() {
        String refused = "{\"tars_ret\":1044,\"errorMsg\":\"no\"}";
        Capture<UToken> login = new Capture<>();
        MNWDataParser.parseLoginResponse("OWN_PHONE", refused, login);
        Capture<UToken> reg = new Capture<>();
        MNWDataParser.parseRegisterResponse(refused, reg);
        Capture<URealNameInfo> real = new Capture<>();
        MNWDataParser.parseAuthRealNameResponse(refused, real);
        Capture<String> reset = new Capture<>();
        MNWDataParser.parseRetrieveResponse(refused, reset);
        Capture<String> info = new Capture<>();
        MNWDataParser.parseAccountInfo(refused, info);
        Capture<String> common = new Capture<>();
        MNWDataParser.parseCommonResult(refused, 31, common);
        // Expected codes in call order: login 39, register 37, real name 28, retrieve 67, account
        // info 69, and the common parser's own argument 31.
        assertEquals("39 37 28 67 69 31", login.code + " " + reg.code + " " + real.code + " " + reset.code + " " + info.code + " " + common.code);
        assertEquals(refused, login.msg);
        assertEquals(refused, common.msg);

        Capture<String> bind = new Capture<>();
        // tars_ret 1032 with an empty value fails as 58 and keeps the whole body as the message.
        MNWDataParser.parseAccountBindResponse("{\"tars_ret\":1032,\"data\":{\"value\":\"\"}}", bind);
        assertEquals(58, bind.code);
        assertEquals("{\"tars_ret\":1032,\"data\":{\"value\":\"\"}}", bind.msg);

        Capture<UToken> empty = new Capture<>();
        // An empty body still fails with login's code 39 instead of throwing.
        MNWDataParser.parseLoginResponse("OWN_PHONE", "", empty);
        assertEquals(39, empty.code);
        Capture<String> notJson = new Capture<>();
        MNWDataParser.parseCommonResult("connection refused", 32, notJson);
        assertEquals(32, notJson.code);
        // Text that isn't JSON fails with the code passed in, and the message ends with that text.
        assertTrue(notJson.msg.endsWith("connection refused"));
    }

    @Test
    public void accountInfoTellsAnInvalidTokenApart() {
        Capture<String> c = new Capture<>();
        MNWDataParser.parseAccountInfo("{\"tars_ret\":1055,\"errorMsg\":\"expired\"}", c);
        // Unlike the other failures, account info keeps 1055 itself as the code and replaces the
        // message with fixed text rather than the server's errorMsg.
        assertEquals(1055, c.code);
        assertEquals("TOKEN无效或已失效!", c.msg);
    }

    @Test
    public void realNameIsTrueOnlyForIsRealNameOne() {
        Capture<URealNameInfo> yes = new Capture<>();
        // isRealName 1 gives true, identityStatus becomes the real-name auth status, and age is
        // copied.
        MNWDataParser.parseAuthRealNameResponse("{\"tars_ret\":0,\"data\":{\"userId\":\"u1\",\"age\":10,\"isRealName\":1,\"identityStatus\":3}}", yes);
        assertTrue(yes.value.isRealname());
        assertEquals(3, yes.value.getRealNameAuthStatus());
        assertEquals(10, yes.value.getAge());
        Capture<URealNameInfo> no = new Capture<>();
        // isRealName 2 gives false, and a missing age and status don't stop parsing.
        MNWDataParser.parseAuthRealNameResponse("{\"tars_ret\":0,\"data\":{\"userId\":\"u1\",\"isRealName\":2}}", no);
        assertFalse(no.value.isRealname());
    }
}
