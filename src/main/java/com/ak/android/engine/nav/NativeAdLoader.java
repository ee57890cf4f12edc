/*
 * Loader of type 1 for native ads; on success the answer's AdClickInfo list is handed back
 * unchanged.
 */
package com.ak.android.engine.nav;

import com.ak.android.engine.bean.AdData;
import com.ak.android.engine.core.AdDataCallback;
import com.ak.android.engine.core.AdLoader;

import java.util.ArrayList;

/**
 * 原生广告加载器：返回广告的 AdClickInfo 列表。
 */
public class NativeAdLoader extends AdLoader {

    public NativeAdLoader(ArrayList spaces, AdDataCallback callback) {
        super(1, spaces, callback);
    }

    @Override
    protected ArrayList onAdLoadSuccess(AdData data) {
        // Returns the AdData's own list, not a copy.
        return data.getAds();
    }
}
