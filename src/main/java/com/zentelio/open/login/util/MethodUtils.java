/*
 * Reflection and parameter helpers: finding annotated methods declared directly on a class,
 * checking by name whether a class can be loaded, running a Runnable with its exceptions printed,
 * and reading a typed value from a CallInfo request whose param is a JSON object string. The
 * public getParam falls back to a default whenever the private one cannot produce a value.
 */
package com.zentelio.open.login.util;

import android.text.TextUtils;

import com.zentelio.open.login.module.CallInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述: 反射工具类
 */
public class MethodUtils {

    /****
     * 查找第一个带有指定注解的方法
     * @param clazz 要查找的类
     * @param annotation 指定的注解
     * @return 符合条件的方法
     */
    public static Method findAnnotatedMethod(Class<?> clazz, Class<? extends Annotation> annotation) {
        // getDeclaredMethods skips inherited methods and has no fixed order, so "first" is
        // whichever match the runtime lists first; only annotations kept at runtime are seen.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                return method;
            }
        }
        return null;
    }

    // 查找所有带有指定注解的方法
    public static List<Method> findAnnotatedMethods(
            Class<?> clazz,
            Class<? extends Annotation> annotation) {
        Method[] methods = clazz.getDeclaredMethods();
        // Capacity is sized for the case where every method matches.
        List<Method> result = new ArrayList<>(methods.length);
        for (Method method : methods) {
            if (method.isAnnotationPresent(annotation)) {
                result.add(method);
            }
        }
        return result;
    }

    /***
     * 判断类是否存在
     */
    public static boolean isClassExists(String className) {
        try {
            // forName also initialises the class; only ClassNotFoundException is caught, so other
            // loading errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            // 类不存在
            return false;
        }
    }

    /***
     * 安全执行runnable
     */
    public static void safelyExecute(Runnable runnable) {
        try {
            // Only Exception is caught; Errors still propagate to the caller.
            runnable.run();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 安全类型转换工具方法
    public static <T> T getParam(CallInfo callInfo, String key, Class<T> expectedClass, T defaultValue) {
        // The default is used when the key is missing, the param is empty or not JSON, or the
        // value cannot be converted.
        T value = getParam(callInfo, key, expectedClass);
        return (value != null) ? value : defaultValue;
    }

    // 安全获取参数，无法转换时返回null
    @SuppressWarnings("unchecked")
    private static <T> T getParam(CallInfo callInfo, String key, Class<T> expectedClass) {
        // 存在性检查
        if (callInfo == null || callInfo.getRequest() == null) return null;
        String param = callInfo.getRequest().getParam();
        if (TextUtils.isEmpty(param)) return null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // opt returns null for an absent key, but an explicit JSON null comes back as
            // JSONObject.NULL, so with String.class it becomes the text "null".
            Object value = jsonObject.opt(key);
            if (value == null) {
                return null;
            }

            // 类型判断
            if (expectedClass.isInstance(value)) {
                // An exact type match is returned as is, e.g. an Integer value requested as
                // Integer.
                return (T) value;
            }

            // 处理数字类型和自动类型转换
            if (expectedClass == Integer.class && value instanceof Number) {
                // Narrowing truncates: 3.9 requested as Integer gives 3.
                return (T) Integer.valueOf(((Number) value).intValue());
            }
            if (expectedClass == Long.class && value instanceof Number) {
                return (T) Long.valueOf(((Number) value).longValue());
            }
            if (expectedClass == Double.class && value instanceof Number) {
                return (T) Double.valueOf(((Number) value).doubleValue());
            }
            if (expectedClass == Boolean.class && value instanceof Boolean) {
                return (T) value;
            }
            // Any other value is turned into text, e.g. the number 5 becomes "5".
            if (expectedClass == String.class) {
                return (T) String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
