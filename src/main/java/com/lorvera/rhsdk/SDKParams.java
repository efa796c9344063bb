/*
 * String-to-string store for SDK configuration, with typed getters that parse the stored text on
 * every read. A missing key gives 0 from getInt, false from getBoolean and null from the other
 * boxed getters. A present but malformed number throws NumberFormatException from the parse call.
 */
package com.lorvera.rhsdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类：SDKParams
 * 描述：SDK 配置参数的键值存储
 */
public class SDKParams {
    private Map<String, String> configs = new HashMap<>();

    public SDKParams() {
    }

    /**
     * Copies each entry of the given map into this object's own HashMap, so later changes to that
     * map are not seen here; a null map leaves the store empty.
     */
    public SDKParams(Map<String, String> dictionary) {
        this();
        if (dictionary != null) {
            Iterator<String> it = dictionary.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                put(key, dictionary.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    /**
     * A key stored with a null value and an absent key both return null, which the typed getters
     * then treat as missing.
     */
    public String getString(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        return null;
    }

    public int getInt(String key) {
        String v = getString(key);
        return (v == null) ? 0 : Integer.parseInt(v);
    }

    public Float getFloat(String key) {
        String v = getString(key);
        return (v == null) ? null : Float.parseFloat(v);
    }

    public Double getDouble(String key) {
        String v = getString(key);
        return (v == null) ? null : Double.parseDouble(v);
    }

    public Long getLong(String key) {
        String v = getString(key);
        return (v == null) ? null : Long.parseLong(v);
    }

    public Boolean getBoolean(String key) {
        String v = getString(key);
        // Boolean.parseBoolean is true only for "true" in any letter case, so stored values like
        // "1" or "yes" read as false.
        return (v == null) ? false : Boolean.parseBoolean(v);
    }

    public Short getShort(String key) {
        String v = getString(key);
        return (v == null) ? null : Short.parseShort(v);
    }

    public Byte getByte(String key) {
        String v = getString(key);
        return (v == null) ? null : Byte.parseByte(v);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Entry order follows HashMap iteration and is not fixed. Each entry is written as
        // key=value followed by a newline, and an empty store gives "".
        Iterator<String> it = configs.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            builder.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return builder.toString();
    }
}
