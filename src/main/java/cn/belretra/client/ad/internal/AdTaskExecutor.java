/*
 * Runs ad tasks on one shared pool of three worker threads, created when this class is first
 * loaded.
 */
package cn.belretra.client.ad.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告模块的线程池管理类
 * 负责管理广告任务的线程池
 */
public class AdTaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * 执行广告任务
     * @param task 要执行的任务
     */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
