// Stand-in for the vendor's async library (cannot be had): the threads work runs on.
package com.tuya.smart.asynclib.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadEnv {
    private static final ExecutorService COMPUTATION = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors()), r -> daemon(r, "computation"));
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> daemon(r, "io"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static Executor computation() {
        return COMPUTATION;
    }

    public static Executor io() {
        return IO;
    }

    /** Hands work to the main looper. */
    public static Executor ui() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
