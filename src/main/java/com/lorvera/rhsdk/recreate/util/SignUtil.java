/*
 * Builds a request signature. The parameters and an optional timestamp are ordered by key with
 * COMPARATOR and joined as key=value& pairs. The appKey is appended, and the lower-case MD5 of the
 * result is returned. getSign drives the whole flow, while sortPramsForSign only concatenates the
 * pairs.
 */
package com.lorvera.rhsdk.recreate.util;

import android.text.TextUtils;

import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.utils.EncryptUtils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    private static final CollatorComparator COMPARATOR = new CollatorComparator();
    private static final String PARAMETER_SEPARATOR="&";
    private static final String NAME_VALUE_SEPARATOR="=";

    public static String getSign(Map<String,Object> params,String timestamp,String appKey){
        if (params == null) {
            throw new IllegalArgumentException("Params cannot be null");
        }
        // Copying into a TreeMap fixes the key order, so the same parameters give the same string
        // whatever map type the caller passed. A "timestamp" key already in params is replaced
        // when the timestamp argument is non-empty.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>(COMPARATOR);
        treeMap.putAll(params);
        if (!TextUtils.isEmpty(timestamp)){
            treeMap.put("timestamp",timestamp);
        }
        StringBuilder signBuilder = sortPramsForSign(treeMap);
        // logged without the key appended below
        String unsignedStr = signBuilder.toString();
        // The trailing & from the last pair stays in place. With keys ordered a=1, b=2 and appKey
        // k, the hashed text is a=1&b=2&k.
        signBuilder.append(appKey);
        String signStr = signBuilder.toString();
        MNWLogger.getInstance().d("sortPramsForSign --> 排序并且URLEncoder,signStr:" + unsignedStr);
        return EncryptUtils.md5(signStr).toLowerCase();
    }


    /**
     * Values go through StringBuilder.append(Object), which uses String.valueOf, so a null value
     * is written as the text null.
     */
    private static StringBuilder sortPramsForSign(TreeMap<String, Object> params) {

        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            result.append(entry.getKey())
                    .append(NAME_VALUE_SEPARATOR)
                    .append(entry.getValue())
                    .append(PARAMETER_SEPARATOR);
        }
        return result;
    }

}
