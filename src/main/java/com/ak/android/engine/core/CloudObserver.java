/*
 * Continues a waiting ad request when the cloud check ends: forbidden and failed go to the
 * loader's own handlers, and any other state loads the model.
 */
package com.ak.android.engine.core;

/**
 * 等待云控确认的广告请求：确认结束后继续加载，或返回错误。
 */
public final class CloudObserver {
    private final AdLoader loader;

    CloudObserver(AdLoader loader) {
        this.loader = loader;
    }

    /** state: 2 禁止, 3 确认失败, 其他为允许 */
    public void onCloudSettled(int state) {
        if (state == 2) {
            loader.onCloudForbidden();
        } else if (state == 3) {
            loader.onCloudFailed();
        } else {
            loader.loadModel();
        }
    }
}
