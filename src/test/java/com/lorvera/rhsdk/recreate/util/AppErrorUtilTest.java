/*
 * Checks that AppErrorUtil turns a server body into a user message by its tars_ret code, and that
 * it falls back for unknown codes and for text that is not JSON.
 */
package com.lorvera.rhsdk.recreate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppErrorUtilTest {

    @Test
    public void aServerBodyBecomesTheMessageOfItsCode() {
        // The message comes from the code's own table, not from the body's errorMsg field.
        assertEquals("TOKEN无效或已失效!", AppErrorUtil.parseErrMsg("{\"tars_ret\":1055,\"errorMsg\":\"expired\"}"));
        assertEquals("账号或密码错误", AppErrorUtil.parseErrMsg("{\"tars_ret\":1044}"));
        // An unknown code gives the generic failure; text that is not JSON is shown as it is.
        assertEquals("操作失败", AppErrorUtil.parseErrMsg("{\"tars_ret\":4242}"));
        assertEquals("timeout", AppErrorUtil.parseErrMsg("timeout"));
        assertEquals(-1, AppErrorUtil.parseRet("timeout"));
    }
}
