package com.ak.android.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application context of the host, a background pool and the main thread's handler.
 */
public final class AppContext {
    private static Context sContext;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        sHandler.post(task);
    }

    public static void showToast(final String text) {
        post(new SafeRunnable() {
            @Override
            protected void hookRun() {
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
