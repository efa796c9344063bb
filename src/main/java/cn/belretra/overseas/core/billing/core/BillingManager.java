/*
 * Process-wide singleton that sends product queries and purchases to one active BillingProvider at
 * a time. Provider switching runs on a single-thread executor under the instance lock, while
 * callers may call from any thread. ensureProviderAsync queues the caller's task, then on the
 * executor takes the cached provider for the platform or creates one through
 * OptionalProviderFactory, makes it active and drains the queue. queryProducts and purchase run
 * inside that task and report an error when no provider is active. initialize creates and inits a
 * provider for each platform on the same executor, so jobs submitted afterwards find the ones that
 * succeeded in providerCache.
 */
package cn.belretra.overseas.core.billing.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.belretra.overseas.core.billing.callback.ProductCallback;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;
import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.provider.BillingProvider;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 支付管理器 解决可能存在的并发问题统一使用单线程池，懒加载渠道SDK
 */
public class BillingManager {

    // 使用ConcurrentHashMap保证线程安全
    private final Map<BillingPlatform, BillingProvider> providerCache = new ConcurrentHashMap<>();

    // 使用volatile保证可见性
    private volatile BillingProvider activeProvider;
    /**
     * Always set and cleared together with activeProvider; both must match for the fast path to
     * skip the executor.
     */
    private volatile BillingPlatform currentPlatform;

    // 使用线程安全的队列缓冲未完成任务
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * One worker thread means initialize jobs and provider switches run one after another in
     * submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private BillingManager() {

    }

    private static class Holder {
        private static final BillingManager INSTANCE = new BillingManager();
    }

    public static BillingManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 异步初始化SDK Provider确保同一时间只有一个SDK在初始化和被使用
     */
    private void ensureProviderAsync(BillingPlatform platform, Runnable onReady) {
        // 快速检查：如果已存在且可用，直接执行
        if (activeProvider != null && currentPlatform == platform) {
            // The fast path runs the task at once on the caller's thread, not on the executor.
            onReady.run();
            return;
        }

        // 加入等待队列
        pendingTasks.add(onReady);

        // The queue is shared, so whichever executor job runs first drains every waiting task, and
        // a later job may find the queue already empty.
        executor.execute(() -> {
            synchronized (BillingManager.this) {
                // 双重检查
                if (activeProvider != null && currentPlatform == platform) {
                    //直接处理执行队列里的任务
                } else {
                    // 释放旧实例
                    if (activeProvider != null) {
                        // Only the active reference is dropped; the old provider stays in
                        // providerCache and is reused when its platform is requested again.
                        activeProvider = null;
                        currentPlatform = null;
                    }

                    // 创建新实例
                    BillingProvider provider = providerCache.get(platform);
                    if (provider == null) {
                        provider = OptionalProviderFactory.createProvider(platform);
                    }

                    if (provider != null) {
                        providerCache.put(platform, provider);
                        activeProvider = provider;
                        currentPlatform = platform;
                    } else {
                        // When the factory returns null the active fields stay null, so every
                        // drained task takes its error branch.
                        Log.w("BillingManager", platform + " provider skipped, module not included.");

                    }
                }
                // 执行所有等待的任务
                Runnable task;
                while ((task = pendingTasks.poll()) != null) {
                    task.run();
                }

            }
        });
    }


    /**
     * 查询商品列表
     *
     * @param platform      支付平台
     * @param productIds    商品ID列表
     * @param productType   商品类型
     * @param productCallback   回调
     */
    public void queryProducts(BillingPlatform platform,
                              List<String> productIds,
                              int productType,
                              ProductCallback productCallback
                              ) {
        ensureProviderAsync(platform, () -> {
            if (activeProvider != null) {
                activeProvider.queryProducts(productIds, productType, productCallback);
            } else {
                productCallback.onError(new RuntimeException(platform+" provider not available."));
            }
        });
    }


    /**
     * @param platform        支付平台
     * @param productId       商品id
     * @param productType     商品类型
     * @param orderId         订单id
     * @param userId          用户id
     * @param paymentPayload  支付参数
     * @param payCallback     支付回调
     */
    public void purchase(BillingPlatform platform,
                         Activity activity,
                         String productId,
                         int productType,
                         String orderId,
                         String userId,
                         String paymentPayload,
                         PurchaseCallback payCallback) {
        ensureProviderAsync(platform, () -> {
            if (activeProvider != null) {
                activeProvider.purchase(activity, productId, productType, orderId, userId, paymentPayload, payCallback);
            } else {
                // Error code 1102 is reported when no provider could be made active for the
                // platform.
                payCallback.onError(1102, "Payment method "+platform+" not supported");
            }
        });
    }


    /**
     * 生命周期管理
     */
    public void onResume() {
        // Calls every cached provider, not only the active one, and a failure in one is logged so
        // the rest still resume.
        for (BillingProvider billingProvider : providerCache.values()) {
            try {
                billingProvider.onResume();
            } catch (Throwable e) {
                Log.w("BillingManager", "Billing provider resume failed", e);
            }
        }
    }


    /**
     * 初始化所有已安装的Provider
     */
    public void initialize(Context context, PurchaseCallback callback) {
        // 异步初始化，避免阻塞主线程
        for (BillingPlatform platform : BillingPlatform.values()) {
            // Each platform gets its own job; the provider receives the application context, not
            // the context passed in.
            executor.execute(() -> {
                BillingProvider provider = OptionalProviderFactory.createProvider(platform);
                if (provider != null) {

                    try {
                        provider.init(context.getApplicationContext(), callback);
                        providerCache.put(platform, provider);
                        Log.d("BillingManager", platform + " initialized successfully");
                    } catch (Throwable t) {
                        // A provider whose init throws is not cached, so later requests for that
                        // platform go back to the factory.
                        Log.w("BillingManager", platform + " initialization failed", t);
                    }
                }
            });
        }
    }


}
