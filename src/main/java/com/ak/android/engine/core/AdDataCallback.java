/*
 * Receives either the loaded ads or an error code and message.
 */
package com.ak.android.engine.core;

import java.util.ArrayList;

/**
 * 广告加载结果的回调。
 */
public interface AdDataCallback {
    void onSuccess(ArrayList ads);

    void onFailed(int errCode, String errMsg);
}
