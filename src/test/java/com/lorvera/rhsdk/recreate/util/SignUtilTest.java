package com.lorvera.rhsdk.recreate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void signIsMd5OfSortedPairsWithTimestampThenKey() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "42");
        params.put("appId", 7);
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("appId=7&timestamp=100&userId=42&KEY".getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, SignUtil.getSign(params, "100", "KEY"));
    }
}
