/*
 * Background request task: the loader's model is loaded only when checkCloudController returns
 * true.
 */
package com.ak.android.engine.core;

import com.ak.android.base.app.SafeRunnable;

/**
 * 后台请求任务：云控允许时加载广告。
 */
final class LoadTask extends SafeRunnable {
    private final AdLoader loader;

    LoadTask(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    protected void hookRun() {
        if (loader.checkCloudController()) {
            loader.loadModel();
        }
    }
}
