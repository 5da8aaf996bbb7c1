/*
 * Dispatches work to the main thread through one shared Handler, and to the background through a
 * single-thread executor.
 */
package com.velvonex.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与后台线程调度
 */
public class ThreadPoolUtil {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * 在主线程执行，已在主线程时直接执行
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline, so the caller waits for it, and it runs
        // ahead of anything already posted to the Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the delay is counted from this call.
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在后台线程执行（按提交顺序）
     */
    public static void execute(Runnable runnable) {
        // The executor has one thread, so a long task delays every task submitted after it.
        mExecutor.execute(runnable);
    }
}
