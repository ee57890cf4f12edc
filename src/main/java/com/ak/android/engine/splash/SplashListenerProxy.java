/*
 * Passes splash outcomes to the host's listener object: the loaded ad under 52011, or the error
 * code and message under 52012.
 */
package com.ak.android.engine.splash;

import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.bean.AdClickInfo;

/**
 * 把开屏广告结果转给宿主的监听对象。
 */
public class SplashListenerProxy {
    public static final int ON_SPLASH_LOADED = 52011;
    public static final int ON_SPLASH_FAILED = 52012;
    private final DynamicObject listener;

    public SplashListenerProxy(DynamicObject listener) {
        this.listener = listener;
    }

    public void onSplashLoaded(AdClickInfo ad) {
        listener.invoke(ON_SPLASH_LOADED, ad);
    }

    public void onSplashFailed(int errCode, String errMsg) {
        // The int error code reaches invoke as an Integer through varargs boxing.
        listener.invoke(ON_SPLASH_FAILED, errCode, errMsg);
    }
}
