/*
 * Runs submitted tasks on a thread pool with an unbounded queue. That queue keeps the pool from
 * growing past its single core thread, so tasks run one at a time in submission order.
 */
package com.app.mgdata.device.file;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SerialExecutor implements Executor {
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private final ThreadFactory threadFactory;
    private final ThreadPoolExecutor threadPool;
    private final BlockingQueue<Runnable> workQueue;

    private final static class DefaultThreadFactory implements ThreadFactory {
        private int threadCount;

        private DefaultThreadFactory() {
            this.threadCount = 0;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Names threads android_mg_account_0, _1 and so on; the counter belongs to each
            // factory, so every executor numbers its threads from 0.
            return new Thread(r, "android_mg_account_" + threadCount++);
        }
    }

    public SerialExecutor() {
        workQueue = new LinkedBlockingQueue<>();
        threadFactory = new DefaultThreadFactory();
        // The maximum of 5 threads and the 20-second keep-alive apply only to threads above the
        // core size, which an unbounded LinkedBlockingQueue never lets the pool create.
        threadPool = new ThreadPoolExecutor(1, 5, 20, KEEP_ALIVE_UNIT, workQueue, threadFactory);
    }

    @Override
    public final void execute(Runnable r) {
        // A null task is rejected here with IllegalArgumentException before it reaches the pool.
        if (r == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        threadPool.execute(r);
    }
}
