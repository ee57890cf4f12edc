/*
 * Process-wide holder for SDK settings: a lazily created singleton that keeps the application
 * context, a test flag and a landing page view. setup initializes once, on the first call with a
 * non-null context; later calls are ignored.
 */
package com.ak.android.engine.core;

import android.content.Context;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.cloud.CloudSwitch;
import com.ak.android.engine.config.ChannelConfig;

public class SDKProxy {
    private static volatile SDKProxy sSdkProxy;
    private Context mContext;
    private boolean isTest = false;//是否为测试模式
    private ILandingPageView landingPageView;

    public static SDKProxy getSdkProxy() {
        // Double-checked locking on a volatile field, so only one instance is created and other
        // threads see it fully built.
        if (sSdkProxy == null) {
            synchronized (SDKProxy.class) {
                if (sSdkProxy == null) {
                    sSdkProxy = new SDKProxy();
                }
            }
        }
        return sSdkProxy;
    }


    public void setup(Context context) {
        if (context != null) {
            if (mContext == null) {
                mContext = context.getApplicationContext();
                // AppContext.init runs first, then SdkInitializer.init on this thread, then a
                // ConfigInitializer is handed to AppContext.execute.
                AppContext.init(mContext);

                SdkInitializer.init();
                AppContext.execute(new ConfigInitializer(this));
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setChannel(String channel) {
        // Null or empty clears the channel; an invalid one is only logged and keeps the previous
        // value.
        if (TextUtils.isEmpty(channel)) {
            ChannelConfig.channel = "";
        } else if (ChannelConfig.isValidChannel(channel)) {
            ChannelConfig.channel = channel;
        } else {
            Logger.info("渠道ID不合法");
        }
    }


    /**
     * 设置落地页
     */
    public synchronized void setLandingPage(ILandingPageView landingPageView) {
        this.landingPageView = landingPageView;
    }

    public synchronized ILandingPageView getLandingPageView() {
        // Returns null while the landing page cloud switch is off, even if a view was set.
        return landingPageView != null && CloudSwitch.isLandingPageEnabled() ? landingPageView : null;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

}
