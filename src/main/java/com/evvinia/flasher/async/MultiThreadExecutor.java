/*
 * Fixed-size thread pool that records every thread it creates, so callers can tell whether they
 * are running on one of its workers. Core and maximum sizes are equal, core threads do not time
 * out and the queue is unbounded, so extra work waits instead of spawning threads. execute()
 * refuses work submitted from its own workers, and afterExecute logs exceptions that a task throws
 * out of run().
 */
package com.evvinia.flasher.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MultiThreadExecutor
        extends ThreadPoolExecutor {

    /**
     * This list only grows: each created thread is added once and never removed, so its size
     * counts the threads created over the executor's lifetime.
     */
    private List<Thread> threads = new ArrayList<>();

    public MultiThreadExecutor(final String prefix,
                               final int threadsCount) {

        super(threadsCount,
              threadsCount,
              0,
              TimeUnit.MILLISECONDS,
              new LinkedBlockingQueue<>());
        setThreadFactory(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable runnable) {

                // With threadsCount 3 and prefix "RPC", the names are RPC#1, RPC#2 and RPC#3, and
                // any fourth creation request throws instead of returning a thread.
                int idx = threads.size();
                if (idx >= threadsCount) {
                    Timber.e("Only " + threadsCount
                             + " threads for executor '%s'",
                             prefix);
                    throw new RuntimeException("Only "
                                               + threadsCount
                                               + " threads for executor '"
                                               + prefix
                                               + "'");
                }
                Thread thread = new Thread(runnable, prefix + '#' + (idx + 1));
                threads.add(thread);
                return thread;
            }
        });
    }

    public boolean isAsyncThread() {

        Thread thread = Thread.currentThread();
        // Compares by identity, so only the exact thread objects this factory created count as
        // workers.
        for (Thread t : threads) {
            if (thread == t) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(Runnable runnable) {

        // A worker that queues more work on its own pool is refused. This is why a task cannot
        // start another task from inside execute().
        if (isAsyncThread()) {
            throw new IllegalThreadStateException("already in async thread");
        }
        super.execute(runnable);
    }

    @Override
    protected void afterExecute(Runnable r,
                                Throwable t) {

        // t is non-null only when the runnable itself throws out of run(). A FutureTask keeps its
        // own exception, so t stays null for it.
        if (t != null) {
            Timber.e(t, "Erreur executing task");
        }
        super.afterExecute(r, t);
    }
}
