/*
 * Thin wrappers over one shared Gson instance, which is safe to use from several threads.
 * toJsonArray bridges to org.json by serialising with Gson and parsing the text again, and convert
 * maps one type to another through the same round trip. The list and map readers build
 * parameterized types so that the elements come back as the requested class.
 */
package com.zentelio.open.login.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static JsonElement toJsonTree(Object object) {
        return gson.toJsonTree(object);
    }

    public static <T> JSONArray toJsonArray(List<T> list) {
        try {
            // A JSONException is rethrown unchecked; a null list serialises to "null", which
            // JSONArray rejects, so that case throws.
            return new JSONArray(toJson(list));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> List<T> fromJsonToList(String json, Class<T> clazz) {
        // Keeps the element type, so fromJsonToList(json, User.class) yields User objects rather
        // than generic maps.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    public static <T> T convert(Object source, Class<T> clazz) {
        // A null source returns null at once instead of making the round trip.
        if (source == null) return null;
        String json = toJson(source); // 序列化
        return fromJson(json, clazz); // 反序列化为目标类型
    }

    public static <T> Map<String, T> fromJsonToMap(String json, Class<T> valueType) {
        Type type = TypeToken.getParameterized(Map.class, String.class, valueType).getType();
        return gson.fromJson(json, type);
    }
}
