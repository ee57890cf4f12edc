/*
 * Forwards ad load results to the host's listener object: success passes the ad list under 52001,
 * and failure passes the error code and message under 52002.
 */
package com.ak.android.engine.listener;

import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.core.AdDataCallback;

import java.util.ArrayList;

/**
 * 把广告加载结果转给宿主的监听对象。
 */
public class AdListenerProxy implements AdDataCallback {
    public static final int ON_AD_LOADED = 52001;
    public static final int ON_AD_FAILED = 52002;
    private final DynamicObject listener;

    public AdListenerProxy(DynamicObject listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ArrayList ads) {
        listener.invoke(ON_AD_LOADED, ads);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        listener.invoke(ON_AD_FAILED, errCode, errMsg);
    }
}
