/*
 * Static checks for mainland phone numbers and 18-digit ID numbers; both return false rather than
 * throwing on null, empty or malformed input.
 */
package com.zentelio.open.login.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述: 手机号、身份证号校验
 */
public class VerifyUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验 11 位大陆手机号；strict 时第二位须为 3-9
     */
    public static boolean isValidPhoneNumber(String phone, boolean strict) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Both patterns need exactly 11 digits starting with 1; for example, 12012345678 passes
        // the loose check but fails the strict one because its second digit is 2.
        return phone.matches(strict ? "^1[3-9]\\d{9}$" : "^1\\d{10}$");
    }

    /**
     * 校验 18 位身份证号：格式、出生日期与校验位
     */
    public static boolean isValidIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || !idCard.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects a month or day that is out of range, such as day 30 in
        // February, instead of rolling it into the next month.
        format.setLenient(false);
        try {
            // Characters 7 to 14, at indices 6 up to 14, are read as the birth date; a date after
            // today also fails.
            Date birthday = format.parse(idCard.substring(6, 14));
            if (birthday == null || birthday.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by the weight at its position and summed; the
        // sum modulo 11 selects the expected last character. For example, a remainder of 2
        // requires X, accepted in either case.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }
}
