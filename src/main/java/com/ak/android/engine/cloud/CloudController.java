/*
 * Runs at most one cloud check at a time. confirm marks the state as checking and posts SDK and
 * app details to the cloud address on a background thread. The answer's ad flag gives state 0
 * (allowed) or 2 (forbidden), and any exception gives 3. settle then sets CloudSwitch, stores the
 * state and tells each waiting observer. Observers queue through addObserver and are told once,
 * then dropped.
 */
package com.ak.android.engine.cloud;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.app.SafeRunnable;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.config.ServerUrls;
import com.ak.android.engine.core.CloudObserver;
import com.ak.android.engine.core.UrlUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 云控确认：上报 SDK 信息，按返回设置云控状态和开关，然后通知等待中的广告请求。
 * 状态和观察者列表的改动都在本对象的锁内（AdLoader 也锁它）。
 */
public final class CloudController {
    private static final CloudController sInstance = new CloudController();
    /**
     * Connect and read timeout of the cloud request, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    /** 0 未确认（确认允许后也回到 0，由 CloudSwitch 放行），1 确认中，2 禁止，3 确认失败 */
    public int state = 0;
    private final ArrayList<CloudObserver> observers = new ArrayList<CloudObserver>();

    public static CloudController getInstance() {
        return sInstance;
    }

    /** 加入观察者，按加入的顺序通知；count 为加入的份数 */
    public synchronized void addObserver(CloudObserver observer, int count) {
        // The same observer added count times is told count times; a count of zero or less adds
        // nothing.
        for (int i = 0; i < count; i++) {
            observers.add(observer);
        }
    }

    public synchronized void confirm() {
        // A check that is still running is not started again; its settle tells every observer
        // added in the meantime.
        if (state == 1) {
            return;
        }
        state = 1;
        AppContext.execute(new SafeRunnable() {
            @Override
            protected void hookRun() {
                int result;
                boolean landingPage = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("sdkv", ChannelConfig.getSdkVersion());
                    body.put("sdkcorev", ChannelConfig.getSdkInfo().getSdkVersionCode());
                    body.put("sdktype", ChannelConfig.getSdkInfo().getSdkType());
                    body.put("channel", ChannelConfig.getChannel());
                    body.put("fp", ChannelConfig.getFingerPrint());
                    body.put("pkg", AppContext.getContext().getPackageName());
                    JSONObject answer = new JSONObject(UrlUtil.request(ServerUrls.SDK_CLOUD_URL, body.toString(), TIMEOUT));
                    // Example: {"ad":1,"landingpage":1} gives result 0 with the landing page on,
                    // and {"ad":0} gives 2. A missing ad key throws, so the result is 3.
                    result = answer.getInt("ad") == 1 ? 0 : 2;
                    landingPage = answer.optInt("landingpage", 0) == 1;
                } catch (Exception e) {
                    Logger.debug("cloud confirm failed: " + e);
                    result = 3;
                }
                settle(result, landingPage);
            }
        });
    }

    /** 设置状态（有返回时也设置开关），通知并清空观察者 */
    private void settle(int result, boolean landingPage) {
        ArrayList<CloudObserver> told;
        synchronized (this) {
            // A failed check leaves CloudSwitch as it was, so the flags from an earlier answer
            // still hold.
            if (result != 3) {
                CloudSwitch.set(result == 0, landingPage);
            }
            state = result;
            // The list is copied and cleared under the lock, and the observers are told outside
            // it. Observers added after this point wait for the next settle.
            told = new ArrayList<CloudObserver>(observers);
            observers.clear();
        }
        for (CloudObserver observer : told) {
            observer.onCloudSettled(result);
        }
    }
}
