/*
 * Thin delegate that keeps md5 reachable from this package; all the hashing happens in NonceUtil.
 */
package com.lorvera.rhsdk.utils;

import com.lorvera.rhsdk.plugin.ad.service.NonceUtil;

/**
 * 加密工具
 */
public class EncryptUtils {

    /**
     * MD5, 32 lowercase hex characters (the one implementation lives in NonceUtil).
     */
    public static String md5(String str) {
        return NonceUtil.md5(str);
    }
}
