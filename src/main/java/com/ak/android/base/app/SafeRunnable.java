package com.ak.android.base.app;

import com.ak.android.base.util.Logger;

/**
 * A Runnable whose work cannot throw out of a thread or a Handler: what hookRun throws is logged.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            hookRun();
        } catch (Throwable t) {
            Logger.error("SafeRunnable: " + t);
        }
    }

    protected abstract void hookRun();
}
