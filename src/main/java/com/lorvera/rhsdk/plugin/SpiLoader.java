/*
 * Finds and caches one implementation per service interface through java.util.ServiceLoader, using
 * the interface's own class loader. load() first reads the cache without locking, then locks the
 * cache map and reads again before scanning providers. This means concurrent first calls normally
 * share one instance. hasImpl is built on load, and clearCache drops all instances so the next
 * load creates new ones.
 */
package com.lorvera.rhsdk.plugin;

import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 轻量 SPI 加载器：以缓存的方式加载指定接口的第一个实现
 */
public final class SpiLoader {

    /**
     * 已加载的 SPI 实现缓存，线程安全
     */
    private static final ConcurrentMap<Class<?>, Object> CACHE = new ConcurrentHashMap<>();

    private SpiLoader() {
    }

    /**
     * 根据给定的 SPI 接口拿到实现实例，找不到返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T load(Class<T> serviceClass) {
        Objects.requireNonNull(serviceClass);
        T impl = (T) CACHE.get(serviceClass);
        if (impl != null) {
            return impl;
        }
        synchronized (CACHE) {
            // 双重检查
            impl = (T) CACHE.get(serviceClass);
            if (impl != null) {
                return impl;
            }
            ServiceLoader<T> loader = ServiceLoader.load(serviceClass, serviceClass.getClassLoader());
            Iterator<T> it = loader.iterator();
            // Only the first provider is used. A provider that fails to load makes the iterator
            // throw ServiceConfigurationError, which is not caught here.
            T instance = it.hasNext() ? it.next() : null;
            if (instance != null) {
                T existing = (T) CACHE.putIfAbsent(serviceClass, instance);
                return existing != null ? existing : instance;
            } else {
                // A missing implementation is not cached, so every later call scans the providers
                // again.
                return null;
            }
        }
    }

    /**
     * 判断该 SPI 是否有可用实现
     */
    public static <T> boolean hasImpl(Class<T> serviceClass) {
        Objects.requireNonNull(serviceClass, "service");
        // A check can create and cache the provider as a side effect when it is not cached yet.
        return CACHE.containsKey(serviceClass) || load(serviceClass) != null;
    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        CACHE.clear();
    }
}
