/*
 * Loader of type 2 for video ads; on success each AdClickInfo of the answer is wrapped in a
 * NativeVideoAd, keeping the answer's order.
 */
package com.ak.android.engine.videoloader;

import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.bean.AdData;
import com.ak.android.engine.core.AdDataCallback;
import com.ak.android.engine.core.AdLoader;
import com.ak.android.engine.navvideo.NativeVideoAd;

import java.util.ArrayList;

/**
 * 原生视频广告加载器：每个广告包装为一个 NativeVideoAd。
 */
public class NativeVideoAdLoader extends AdLoader {

    public NativeVideoAdLoader(ArrayList spaces, AdDataCallback callback) {
        super(2, spaces, callback);
    }

    @Override
    protected ArrayList onAdLoadSuccess(AdData data) {
        // A new list is built, so the AdData's own list is left as it was; an empty answer gives
        // an empty list.
        ArrayList<NativeVideoAd> videoAds = new ArrayList<NativeVideoAd>();
        for (AdClickInfo info : data.getAds()) {
            videoAds.add(new NativeVideoAd(info));
        }
        return videoAds;
    }
}
