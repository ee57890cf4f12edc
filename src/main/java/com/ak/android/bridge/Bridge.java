/*
 * Exposes the ad SDK through one integer-coded entry point: invoke maps each code to a method that
 * sets up the shared SDKProxy, configures logging, builds ad loaders, splash ads, video players or
 * a provider bridge, and returns the result or null. Arguments arrive untyped in the varargs array
 * and are cast by position, so a caller must pass exactly the types and order the matching case
 * reads. Listeners given as DynamicObject are wrapped in proxy classes before use. Code 59001
 * forwards the whole array to downloadRelevant, which handles download lifecycle signals keyed by
 * a leading integer, either reporting events for the matching AdClickInfo or driving the
 * DownloadManager.
 */
package com.ak.android.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ak.android.base.landingpage.ActivityBridge;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.base.util.AppUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.SdkBridge;
import com.ak.android.download.event.EventDispatcher;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.config.DefaultSdkInfo;
import com.ak.android.engine.core.AdDataCallback;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.engine.download.ApkListener;
import com.ak.android.engine.download.ApkListenerProxy;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;
import com.ak.android.engine.listener.AdListenerProxy;
import com.ak.android.engine.splash.NativeSplashAd;
import com.ak.android.engine.splash.SplashListenerProxy;
import com.ak.android.engine.videoloader.NativeVideoAdLoader;
import com.ak.android.engine.landingpage.LandingPageViewEngineProxy;
import com.ak.android.engine.nav.NativeAdLoader;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.ak.android.provider.AKProviderBridge;
import com.ak.android.video.VideoPlayerLayout;

import java.util.ArrayList;

public class Bridge implements SdkBridge, DynamicObject {
    /**
     * Created by the first initSdk call and registered with ChannelConfig; until then setConfig
     * applies its settings but does not log them.
     */
    private DefaultSdkInfo mConfig;

    public Bridge() {
    }

    public void initSdk(Context aContext) {
        // Only the first call creates and registers the config; later calls reuse it but still
        // rerun proxy setup and logger binding.
        if (this.mConfig == null) {
            this.mConfig = new DefaultSdkInfo();
            ChannelConfig.setSdkInfo(this.mConfig);
        }

        SDKProxy.getSdkProxy().setup(aContext);
        Logger.bind(this);
        Logger.info("initSdk");
    }

    public void setConfig(boolean isDebugModel, boolean isTestAd) {
        SDKProxy.getSdkProxy().setIsTest(isTestAd);
        Logger.bind(this);
        try {
            // Debug logging turns on when the caller asks for it or when a package named
            // com.ak.debug.tools is installed; any throwable from this block is swallowed.
            Logger.setDebug(AppUtils.isInstalled("com.ak.debug.tools") || isDebugModel, ChannelConfig.enabled);
            if (this.mConfig != null) {
                Logger.info("sdk config isDebugModel:" + isDebugModel + ", isTestAd:" + isTestAd);
            }
        } catch (Throwable ignored) {
        }
    }

    public void setChannel(String channel) {
        SDKProxy.getSdkProxy().setChannel(channel);
    }

    /**
     * Each call returns a new bridge instance; nothing is cached.
     */
    public ActivityBridge getActivityBridge() {
        return new AKActivityBridge();
    }

    public void setLandingPageView(ILandingPageView aLandingPageView) {
        SDKProxy.getSdkProxy().setLandingPage(aLandingPageView);
    }

    /**
     * aAdSpaces is either a caller-supplied list (code 51010) or the one-entry list built by
     * getDefaultAdSpaceList (code 51005).
     */
    public Object getNativeAdLoader(Context aContext, AdDataCallback aAdListener, ArrayList aAdSpaces) {
        SDKProxy.getSdkProxy().setup(aContext);
        return new NativeAdLoader(aAdSpaces, aAdListener);
    }

    public Object getNativeVideoAdLoader(Context aContext, AdDataCallback aAdListener, ArrayList aAdSpaces) {
        SDKProxy.getSdkProxy().setup(aContext);
        return new NativeVideoAdLoader(aAdSpaces, aAdListener);
    }

    /**
     * The splash ad is constructed but neither stored nor returned, so the caller hears about it
     * through aSplashListener.
     */
    public void getNativeSplashAd(Context aContext, String aAdSpace, int aTimeLimit, SplashListenerProxy aSplashListener) {
        SDKProxy.getSdkProxy().setup(aContext);
        new NativeSplashAd(aAdSpace, aTimeLimit, aSplashListener);
    }

    /**
     * aParams[0] selects the signal and the rest are read by position: the key at 1, then the
     * progress or error code at 2 and the error message at 3. A null or empty array returns early,
     * and unmatched codes fall through doing nothing.
     */
    public void downloadRelevant(Object... aParams) {
        if (aParams == null || aParams.length <= 0) {
            return;
        }

        switch ((Integer) aParams[0]) {
            case 1: {
                String key = (String) aParams[1];
                Logger.debug("onDownloadStarted: key" + key);
                // Events are sent only when the key maps to a stored click record; a download
                // start reports both 41 and 42 stamped with the current time.
                AdClickInfo downInfo = AdActionFactory.getAdClickInfo(key);
                if (downInfo != null) {
                    EventBuilder.create(41, System.currentTimeMillis()).withAdClickInfo(downInfo).withTimeout(EventDispatcher.TIMEOUT_MS).send();
                    EventBuilder.create(42, System.currentTimeMillis()).withAdClickInfo(downInfo).withTimeout(EventDispatcher.TIMEOUT_MS).send();
                }

                break;
            }
            case 2: {
                String key = (String) aParams[1];
                int progress = (Integer) aParams[2];
                Logger.debug("onDownloadProgress: progress:" + progress + " key:" + key);
                break;
            }
            case 3: {
                String key = (String) aParams[1];
                Logger.debug("onDownloadCompleted: key" + key);
                AdClickInfo downInfo = AdActionFactory.getAdClickInfo(key);
                if (downInfo != null) {
                    EventBuilder.create(43, System.currentTimeMillis()).withAdClickInfo(downInfo).withTimeout(EventDispatcher.TIMEOUT_MS).send();
                }

                break;
            }
            case 4: {
                String key = (String) aParams[1];
                int errCode = (Integer) aParams[2];
                String errMsg = (String) aParams[3];
                Logger.debug("onDownloadError: key" + key);
                AdClickInfo downInfo = AdActionFactory.getAdClickInfo(key);
                if (downInfo != null) {
                    // The error event code is offset from 60000, so errCode 5 becomes 60005; the
                    // message is the payload and no timeout is attached.
                    EventBuilder.create(60000 + errCode, errMsg).withAdClickInfo(downInfo).send();
                }

                break;
            }
            case 5: {
                String key = (String) aParams[1];
                Logger.debug("onApkInstalled: key" + key);
                AdClickInfo downInfo = AdActionFactory.getAdClickInfo(key);
                if (downInfo != null) {
                    EventBuilder.create(51, System.currentTimeMillis()).withAdClickInfo(downInfo).withTimeout(EventDispatcher.TIMEOUT_MS).send();
                }

                break;
            }
            case 6: {
                String key = (String) aParams[1];
                Logger.debug("onApkActived: key" + key);
                AdClickInfo downInfo = AdActionFactory.getAdClickInfo(key);
                if (downInfo != null) {
                    EventBuilder.create(61, System.currentTimeMillis()).withAdClickInfo(downInfo).withTimeout(EventDispatcher.TIMEOUT_MS).send();
                }

                break;
            }
            case 21: {
                String key = (String) aParams[1];
                Logger.debug("startDownload: key" + key);
                AdClickInfo adClick = AdActionFactory.getAdClickInfo(key);
                // Control requests act only on click records whose actionType is 1 and whose apk
                // info carries a non-empty download URL; any other request is dropped without
                // notice. The same check guards pause and cancel below.
                if (adClick != null && adClick.actionType == 1) {
                    if (!TextUtils.isEmpty(adClick.apkInfo.downloadUrl)) {
                        DownloadManager.getInstance().startDownload(adClick);
                        break;
                    }
                }

                break;
            }
            case 22: {
                String key = (String) aParams[1];
                Logger.debug("pauseDownload: key" + key);
                AdClickInfo adClick = AdActionFactory.getAdClickInfo(key);
                if (adClick != null && adClick.actionType == 1) {
                    if (!TextUtils.isEmpty(adClick.apkInfo.downloadUrl)) {
                        DownloadManager.getInstance().pauseDownload(adClick);
                        break;
                    }
                }

                break;
            }
            case 23: {
                String key = (String) aParams[1];
                Logger.debug("cancelDownload: key" + key);
                AdClickInfo adClick = AdActionFactory.getAdClickInfo(key);
                if (adClick != null && adClick.actionType == 1) {
                    if (!TextUtils.isEmpty(adClick.apkInfo.downloadUrl)) {
                        DownloadManager.getInstance().cancelDownload(adClick);
                        break;
                    }
                }

                break;
            }
        }
    }

    public void setApkListener(ApkListener aApkListener) {
        DownloadManager.getInstance().setApkListener(aApkListener);
    }

    public Object getVideoAdPlayer(Activity aActivity, NativeVideoAd aVideoAd, boolean aMuted) {
        VideoPlayerLayout player = null;
        // Below API 14 no player is built: event 90001 is sent, a message is logged and null is
        // returned.
        if (Build.VERSION.SDK_INT >= 14) {
            player = new VideoPlayerLayout(aActivity, aVideoAd, aMuted);
            return player;
        }

        EventBuilder.create(90001, "OS Version is too low").send();
        Logger.info("\u517c\u5bb9\u9519\u8bef: VideoAdPlayer \u4ec5\u652f\u6301Android4.0\u53ca\u4ee5\u4e0a\u7248\u672c");
        return player;
    }

    @Override
    public Object invoke(int aCode, Object... aParams) {
        switch (aCode) {
            case 51001:
                this.initSdk((Context) aParams[0]);
                break;
            case 51002: {
                this.setConfig((Boolean) aParams[0], (Boolean) aParams[1]);
                break;
            }
            case 51003: {
                LandingPageViewEngineProxy proxy = null;
                // With no argument the landing page view is reset to null.
                if (aParams != null) {
                    if (aParams.length != 0) {
                        proxy = new LandingPageViewEngineProxy((DynamicObject) aParams[0]);
                    }
                }

                this.setLandingPageView(proxy);
                break;
            }
            case 51004: {
                return this.getActivityBridge();
            }
            case 51005:
                // Here the layout is context, one ad space id, listener; 51010 instead takes
                // context, listener and a ready-made ad space list.
                return this.getNativeAdLoader((Context) aParams[0], new AdListenerProxy((DynamicObject) aParams[2]), this.getDefaultAdSpaceList((String) aParams[1]));
            case 51006: {
                // The short form passes a fixed time limit of 1, while 51007 reads the limit from
                // aParams[2].
                this.getNativeSplashAd((Context) aParams[0], (String) aParams[1], 1, new SplashListenerProxy((DynamicObject) aParams[2]));
                break;
            }
            case 51007: {
                this.getNativeSplashAd((Context) aParams[0], (String) aParams[1], (Integer) aParams[2], new SplashListenerProxy((DynamicObject) aParams[3]));
                break;
            }
            case 51008: {
                return this.getNativeVideoAdLoader((Context) aParams[0], new AdListenerProxy((DynamicObject) aParams[2]), this.getDefaultAdSpaceList((String) aParams[1]));
            }
            case 51009: {
                this.setChannel((String) aParams[0]);
                break;
            }
            case 51010: {
                return this.getNativeAdLoader((Context) aParams[0], new AdListenerProxy((DynamicObject) aParams[1]), (ArrayList) aParams[2]);
            }
            case 51011: {
                return this.getNativeVideoAdLoader((Context) aParams[0], new AdListenerProxy((DynamicObject) aParams[1]), (ArrayList) aParams[2]);
            }
            case 51012: {
                // With an argument the listener is wrapped and installed; with a null or empty
                // array the listener is cleared by passing null.
                if (aParams != null) {
                    if (aParams.length != 0) {
                        this.setApkListener(new ApkListenerProxy((DynamicObject) aParams[0]));
                        return null;
                    }
                }

                this.setApkListener(null);
                break;
            }
            case 51013: {
                return this.getVideoAdPlayer((Activity) aParams[0], (NativeVideoAd) aParams[1], (Boolean) aParams[2]);
            }
            case 51014: {
                return new AKProviderBridge();
            }
            case 59001: {
                this.downloadRelevant(aParams);
                break;
            }
        }

        return null;
    }

    /**
     * Wraps one ad space id in the shape the loaders take: a list holding a single Object[] whose
     * only element is the id, e.g. "slot1" becomes a list containing {"slot1"}.
     */
    private ArrayList getDefaultAdSpaceList(String adSpace) {
        ArrayList adSpaces = new ArrayList();
        adSpaces.add(new Object[]{adSpace});
        return adSpaces;
    }

    @Override
    public String getTag() {
        // Falls back to an empty string when the SDK version is empty or reading it throws;
        // otherwise joins sdkTag with the version and a fixed suffix, e.g. version 2.1 yields
        // sdkTag + "_[2.1.3042]".
        String s = "";
        try {
            String sdkVersion = ChannelConfig.getSdkVersion();
            if (!TextUtils.isEmpty(sdkVersion)) {
                s = ChannelConfig.sdkTag + "_[" + sdkVersion + ".3042]";
            }
        } catch (Throwable t) {
        }

        return s;
    }
}
