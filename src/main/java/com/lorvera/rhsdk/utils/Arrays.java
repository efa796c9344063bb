/*
 * Null-tolerant membership test: a null array gives false and null items are skipped, so searching
 * for null also gives false.
 */
package com.lorvera.rhsdk.utils;

/**
 * 数组工具
 */
public class Arrays {

    public static boolean contain(String[] arr, String s) {
        if (arr == null) {
            return false;
        }
        for (String item : arr) {
            if (item != null && item.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
