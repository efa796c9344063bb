/*
 * Helpers for request signing: random nonces, an MD5 signature over merged headers and body
 * fields, and the device fingerprint JSON. wrapSignature folds header and param entries into one
 * map and sorts the keys. It then concatenates key and value for each non-null simple value,
 * appends the app key and returns the lowercase hex MD5. AdTaskClient calls generate and
 * wrapSignature for the headers and wrapFinger for the start request body.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import android.content.Context;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NonceUtil {
    /**
     * One SecureRandom is shared by all nonces; CHARSET has 62 letters and digits, none of which
     * needs URL escaping.
     */
    private static final SecureRandom random = new SecureRandom();
    private static final String CHARSET =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** 工具类不允许 new */
    private NonceUtil() {}

    /* --------------------------------------------------------------------
     * 生成随机串
     * -------------------------------------------------------------------*/

    /** 默认 16 位随机串（URL-Safe, 不会出现 + / =） */
    public static String generate() {
        return generate(16);
    }

    /**
     * 生成指定长度的随机串。
     *
     * @param length 随机串长度，不大于 0 时返回空串
     */
    public static String generate(int length) {
        if (length <= 0) return "";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The nextInt bound is the charset length, so every index is in range and each symbol
            // is equally likely; a 16-symbol nonce has 62^16 possible values.
            sb.append(CHARSET.charAt(random.nextInt(CHARSET.length())));
        }
        return sb.toString();
    }

    public static String wrapSignature(
            Map<String, Object> params,
            Map<String, String> headers,
            String appKey
    ) {

        // Params are copied after headers, so a param key equal to a header key overrides the
        // header value in the signature.
        Map<String, Object> mergedParams = new HashMap<>();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if ("signature".equals(entry.getKey())) {
                    continue;
                }
                mergedParams.put(entry.getKey(), entry.getValue());

            }
        }

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if ("signature".equals(entry.getKey())) {
                    continue;
                }
                mergedParams.put(entry.getKey(), entry.getValue());
            }
        }

        List<String> keys = new ArrayList<>(mergedParams.keySet());
        // String natural order compares UTF-16 code units, so uppercase sorts before lowercase;
        // for example, nonce, app_id and timestamp become app_id, nonce, timestamp.
        Collections.sort(keys); // ASCII升序

        StringBuilder sb = new StringBuilder();

        for (String key : keys) {
            Object value = mergedParams.get(key);
            // Null values and nested objects such as the fingerprint JSON are skipped together
            // with their keys.
            if (value == null) continue;

            if (!isSimpleValue(value)) continue;

            // No separators are used: app_id 7 followed by nonce ab gives "app_id7nonceab", and
            // the app key is then appended directly.
            sb.append(key).append(value);
        }

        // StringBuilder writes a null appKey as the text "null".
        sb.append(appKey);

        return md5(sb.toString());
    }


    private static boolean isSimpleValue(Object value) {
        return value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Character;
    }


    public static String md5(String str) {
        try {
            MessageDigest digest =
                    MessageDigest.getInstance("MD5");

            byte[] bytes = digest.digest(str.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255, so -1 gives "ff"; a single digit such
                // as "a" is padded to "0a", which keeps the result at 32 characters for 16 digest
                // bytes.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();

        } catch (Exception e) {
            // Any digest or encoding failure becomes an unchecked exception that propagates out
            // through fillHeaders.
            throw new RuntimeException("MD5 error", e);
        }
    }


    /**
     * Collects a fresh fingerprint on each call; org.json's put drops a key whose value is null,
     * so fields PhoneInfoUtil could not fill are left out instead of sent as null.
     */
    public static JSONObject wrapFinger(Context context) {
        DeviceFingerprint data = DeviceFingerprintUtil.collect(context);
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", data.device_id);
            object.put("ip", data.ip);
            object.put("platform", data.platform);
            object.put("app_version", data.app_version);
            object.put("os_version", data.os_version);
            object.put("screen_size", data.screen_size);
            object.put("timezone", data.timezone);
            object.put("timestamp", data.timestamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
