package com.seltalia.hplanet.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a ThreadTask: its IO step on a background thread, then its UI step on the main thread.
 */
public final class AsyncTaskRunner {
    /**
     * A cached pool has no upper bound, so tasks run concurrently, each on an idle or a new
     * thread.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private AsyncTaskRunner() {
    }

    public static <T> void execute(final ThreadTask<T> task) {
        IO.execute(() -> {
            // If this throws, the UI step is never posted.
            task.doInIOThread();
            new Handler(Looper.getMainLooper()).post(task::doInUIThread);
        });
    }
}
