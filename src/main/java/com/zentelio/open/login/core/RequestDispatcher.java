/*
 * Maps a request's fun name to a MNWSDKService method annotated with RequestFun and invokes it
 * reflectively on the service singleton. The name-to-method table is built once, on first
 * dispatch, by scanning declared methods, and keys are lowercased on both sides so matching
 * ignores case.
 */
package com.zentelio.open.login.core;

import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.module.RequestFun;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RequestDispatcher {
    /**
     * volatile is needed for the double-checked locking below, so other threads see the fully
     * built map.
     */
    private volatile static SimpleArrayMap<String, Method> sMethodCache;

    private static SimpleArrayMap<String, Method> getMethodCache() {
        if (sMethodCache == null) {
            synchronized (RequestDispatcher.class) {
                if (sMethodCache == null) {
                    sMethodCache = buildMethodCache();
                }
            }
        }
        return sMethodCache;
    }

    private static SimpleArrayMap<String, Method> buildMethodCache() {
        SimpleArrayMap<String, Method> methodMap = new SimpleArrayMap<>();

        Class<?> clazz = MNWSDKService.class;
        for (Method method : clazz.getDeclaredMethods()) {
            RequestFun requestFun = method.getAnnotation(RequestFun.class);
            if (requestFun != null) {
                method.setAccessible(true);
                // Two values differing only by case share one key; the later method from
                // getDeclaredMethods wins, and that order is unspecified.
                methodMap.put(requestFun.value().toLowerCase(), method);
            }
        }

        return methodMap;
    }

    public static boolean dispatch(CallInfo callInfo) {
        String fun = callInfo.getRequest().getFun();

        Method method = getMethodCache().get(fun.toLowerCase());
        if (method == null) {
            Log.w(MiniClientApi.TAG, "No such request fun: " + fun);
            return false;
        }

        try {
            // Handlers must take the CallInfo as their only argument, or invoke throws and
            // dispatch returns false. Exceptions inside a handler arrive wrapped, so the target
            // exception is logged.
            method.invoke(MNWSDKService.getInstance(), callInfo);
            Log.i(MiniClientApi.TAG, "dispatch success for " + fun);
            return true;
        }  catch (InvocationTargetException ite) {
            Log.e(MiniClientApi.TAG, "dispatch error for " + fun, ite.getTargetException());
        } catch (Exception e) {
            Log.e(MiniClientApi.TAG, "dispatch error for " + fun, e);
        }
        return false;
    }

}
