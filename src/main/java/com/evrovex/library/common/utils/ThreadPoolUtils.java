/*
 * Lazily creates one shared cached thread pool and runs Runnables on it. createThreadPool checks
 * and creates under the class lock, so concurrent first calls get the same pool.
 */
package com.evrovex.library.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 *
 */
public class ThreadPoolUtils {

    /**
     * Never shut down in this class; once created, the pool is reused by every later call.
     */
    private static ExecutorService mCachedThreadPool;

    public static ExecutorService createThreadPool() {
        synchronized (ThreadPoolUtils.class) {
            if (mCachedThreadPool == null) {
                synchronized (ThreadPoolUtils.class) {
                    if (mCachedThreadPool == null) {
                        mCachedThreadPool = Executors.newCachedThreadPool();
                    }
                }
            }
            return mCachedThreadPool;
        }
    }

    public static void execute(Runnable runnable) {
        if (mCachedThreadPool == null) {
            mCachedThreadPool = createThreadPool();
        }

        mCachedThreadPool.execute(runnable);
    }
}
