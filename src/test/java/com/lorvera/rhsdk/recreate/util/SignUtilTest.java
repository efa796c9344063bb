/*
 * Checks SignUtil.getSign against an MD5 computed here over the plain text the signature is
 * expected to cover.
 */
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

    private static String md5(String text) throws Exception {
        // A BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros, so
        // the result is always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void signIsMd5OfSortedPairsWithTimestampThenKey() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "42");
        params.put("appId", 7);
        // The timestamp sorts in as an ordinary pair and the Integer 7 prints as 7. The key
        // follows the last & with no name.
        assertEquals(md5("appId=7&timestamp=100&userId=42&KEY"), SignUtil.getSign(params, "100", "KEY"));
    }

    @Test
    public void keysFollowTheCollatorNotCharCodesAndAnEmptyTimestampIsLeftOut() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("Zone", "z");
        params.put("apple", "a");
        params.put("bindOrUnbindType", 1);
        // Plain char codes would put Zone first, because an uppercase Z sorts before every
        // lowercase letter.
        assertEquals(md5("apple=a&bindOrUnbindType=1&Zone=z&KEY"), SignUtil.getSign(params, "", "KEY"));
    }
}
