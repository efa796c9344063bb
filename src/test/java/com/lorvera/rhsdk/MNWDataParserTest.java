package com.lorvera.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.verify.UToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNWDataParserTest {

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

    @Test
    public void loginBodyWithTarsRetZeroGivesTheTokenAndRegFlag() {
        Capture<UToken> c = new Capture<>();
        MNWDataParser.parseLoginResponse("OWN_QUICK_REG_ACCOUNT",
                "{\"tars_ret\":0,\"data\":{\"unifiedToken\":\"tk\",\"userId\":\"u1\",\"pwd\":\"p\",\"age\":20,"
                        + "\"extension\":\"{\\\"regOrLogin\\\":\\\"reg\\\"}\"}}", c);
        assertTrue(c.value.isSuc());
        assertEquals("tk", c.value.getUnifiedToken());
        assertEquals("u1", c.value.getUserId());
        assertFalse(c.value.isLogin());
        assertEquals("{\"accountNum\":\"u1\",\"pwd\":\"p\"}", c.value.getExtension());
    }

    @Test
    public void failuresEndInCode39WithTheBody() {
        Capture<UToken> c = new Capture<>();
        MNWDataParser.parseLoginResponse("OWN_PHONE", "{\"tars_ret\":1003}", c);
        assertEquals(39, c.code);
        assertEquals("{\"tars_ret\":1003}", c.msg);

        Capture<UToken> empty = new Capture<>();
        MNWDataParser.parseLoginResponse("OWN_PHONE", "", empty);
        assertEquals(39, empty.code);

        Capture<String> common = new Capture<>();
        MNWDataParser.parseCommonResult("not json", 7, common);
        assertEquals(7, common.code);
    }
}
