/*
 * Hands out one ad provider per platform. Each provider is built lazily on the first request and
 * kept in a static concurrent map for later calls. Building loads the provider class by name
 * through reflection, so the TradPlus implementation is used only when its class is on the
 * classpath. Every creation failure is logged and yields null instead of throwing.
 */
package cn.belretra.client.ad.internal;

import android.util.Log;

import cn.belretra.client.ad.AdPlatform;
import cn.belretra.client.ad.IAdProvider;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告服务提供者注册表
 * 负责管理不同广告平台的实现
 */
public class ProviderRegistry {

    /**
     * computeIfAbsent records nothing when the factory returns null, so a platform whose provider
     * could not be built is not cached and is retried on every getProvider call.
     */
    private static final Map<AdPlatform, IAdProvider> cache = new ConcurrentHashMap<>();

    /**
     * 获取指定广告平台的提供者实例
     * @param platform 广告平台枚举值
     * @return 对应平台的IAdProvider实例
     */
    public static IAdProvider getProvider(AdPlatform platform) {
        // computeIfAbsent 避免了重复创建
        return cache.computeIfAbsent(platform, ProviderRegistry::createProvider);
    }

    private static IAdProvider createProvider(AdPlatform platform) {
        try {
            // Only TradPlus maps to a class name; every other platform value falls to the default
            // branch and yields null.
            switch (platform) {
                case TradPlus:
                    return loadProviderReflect("cn.belretra.client.ad.provider.TradPlusProvider");
                default:
                    // 未知平台，静默返回 null
                    return null;
            }
        } catch (Throwable t) {
            // 捕获所有异常，返回 null
            Log.w("ProviderRegistry", "createProvider error for " + platform, t);
            return null;
        }
    }

    /**
     * 使用反射安全地实例化 provider。
     * 如果未在 classpath 中包含对应的 ad-sdk 模块，这里会返回 null，从而避免运行时崩溃。
     */
    private static IAdProvider loadProviderReflect(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            // setAccessible lets a non-public no-arg constructor be invoked as well.
            ctor.setAccessible(true);
            Object instance = ctor.newInstance();
            // A class that loads but does not implement IAdProvider is rejected here instead of
            // cast, so no ClassCastException reaches callers.
            if (instance instanceof IAdProvider) {
                return (IAdProvider) instance;
            } else {
                Log.w("ProviderRegistry", className + " does not implement IAdProvider");
                return null;
            }
        } catch (ClassNotFoundException e) {
            Log.w("ProviderRegistry", className + " not found, skipping provider");
            return null;
        } catch (NoSuchMethodException e) {
            Log.w("ProviderRegistry", className + " no-arg constructor not found", e);
            return null;
        } catch (Throwable e) {
            Log.w("ProviderRegistry", "failed to instantiate provider " + className, e);
            return null;
        }
    }
}
