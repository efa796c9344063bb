/*
 * Stores strings in one encrypted SharedPreferences file; keys are encrypted with AES256-SIV and
 * values with AES256-GCM under an AES256-GCM master key. The instance is created lazily with
 * double-checked locking and then reused. If creation throws, the exception is swallowed and the
 * field stays null, so that call becomes a no-op or returns null, and the next call tries to
 * create it again.
 */
package com.zentelio.open.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * 描述: 加密存储数据工具类
 */
public class DataStoreSecurityUtil {

    // 内部常量类
    public static class InnerConstant {
        /**
         * Private, so callers work only through the key constants and cannot open this file by
         * name.
         */
        private static final String fileName = "secure_user_data";      // 文件名常量
        public static final String KEY_USER_ID = "USER_ID";             // 用户id
        public static final String KEY_USER_DATA = "USER_TOKEN";  // 用户登录的Token
    }

    // 单例加密SharedPreferences实例
    private static volatile SharedPreferences encryptedPrefs;
    /**
     * The volatile field plus the second null check inside this lock mean only one thread creates
     * the instance; the outer check avoids locking once it exists.
     */
    private static final Object lock = new Object();

    // 获取加密SharedPreferences，创建失败时返回null
    private static SharedPreferences getEncryptedPrefs(Context context) {
        if (encryptedPrefs == null) {
            synchronized (lock) {
                if (encryptedPrefs == null) {
                    try {
                        // The context from the first successful call is the one used; contexts
                        // passed later are ignored.
                        encryptedPrefs = EncryptedSharedPreferences.create(
                                context,
                                InnerConstant.fileName,    // 自定义文件名
                                new MasterKey.Builder(context)
                                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                        .build(),                       // 自动生成和管理主密钥
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        );
                    } catch (Exception e) {
                    }
                }
            }
        }
        return encryptedPrefs;
    }

    // 写入数据
    public static void writeData(Context context, String key, String value) {
        SharedPreferences prefs = getEncryptedPrefs(context);
        if (prefs != null) {
            // apply() persists asynchronously, but the new value is visible to readers at once.
            prefs.edit().putString(key, value).apply();
        }
    }

    // 读取数据
    public static String readData(Context context, String key) {
        SharedPreferences prefs = getEncryptedPrefs(context);
        // Returns null both for a missing key and when the preferences could not be created, so
        // callers cannot tell the two apart.
        return prefs != null ? prefs.getString(key, null) : null;
    }

    // 清除单个数据
    public static void clearData(Context context, String key) {
        SharedPreferences prefs = getEncryptedPrefs(context);
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    // 清除所有数据
    public static void clearAll(Context context) {
        SharedPreferences prefs = getEncryptedPrefs(context);
        if (prefs != null) {
            // Removes every key in this encrypted file, not only the two constants.
            prefs.edit().clear().apply();
        }
    }

}
