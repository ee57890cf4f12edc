/*
 * Loads one splash ad and reports at most one outcome to the listener: the first ad, the load
 * failure or a timeout. Loading starts in the constructor, and a main-thread timer set to the time
 * limit races the load. finish lets only the first of them through, and a timeout also destroys
 * the loader.
 */
package com.ak.android.engine.splash;

import android.os.Handler;
import android.os.Looper;

import com.ak.android.base.app.SafeRunnable;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.bean.AdData;
import com.ak.android.engine.core.AdDataCallback;
import com.ak.android.engine.core.AdLoader;

import java.util.ArrayList;

/**
 * 开屏广告：创建即加载一个广告位，在时限内把第一个广告或失败告诉监听（只回调一次）。
 */
public class NativeSplashAd implements AdDataCallback {
    private final SplashListenerProxy listener;
    private final AdLoader loader;
    private boolean finished = false;

    public NativeSplashAd(String space, int timeLimitSeconds, SplashListenerProxy listener) {
        this.listener = listener;
        ArrayList spaces = new ArrayList();
        // Each space is an Object[] whose element 0 is the space id, the form SpaceFormatter
        // reads.
        spaces.add(new Object[]{space});
        loader = new AdLoader(3, spaces, this) {
            @Override
            protected ArrayList onAdLoadSuccess(AdData data) {
                return data.getAds();
            }
        };
        loader.loadAds();
        // Example: a limit of 3 fires after 3000 ms; if the ad has already arrived, finish returns
        // false and nothing happens.
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            protected void hookRun() {
                if (finish()) {
                    loader.destroy();
                    NativeSplashAd.this.listener.onSplashFailed(40004, "timeout");
                }
            }
        }, timeLimitSeconds * 1000L);
    }

    /** 第一次调用返回 true */
    private synchronized boolean finish() {
        // Synchronized, so the timer and the load callbacks cannot both take the first call,
        // whatever threads they run on.
        boolean first = !finished;
        finished = true;
        return first;
    }

    @Override
    public void onSuccess(ArrayList ads) {
        if (finish()) {
            // Only the first ad of the list is passed on.
            listener.onSplashLoaded((AdClickInfo) ads.get(0));
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        if (finish()) {
            listener.onSplashFailed(errCode, errMsg);
        }
    }
}
