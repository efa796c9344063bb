/*
 * Gives callers an MD5 hex digest of a string by passing it straight through to NonceUtil.md5,
 * with no logic of its own.
 */
package com.zentelio.minicore.util;

import com.lorvera.rhsdk.plugin.ad.service.NonceUtil;

/**
 * Hash helpers.
 */
public class EncryptUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters (NonceUtil holds the body).
     */
    public static String md5(String str) {
        return NonceUtil.md5(str);
    }
}
