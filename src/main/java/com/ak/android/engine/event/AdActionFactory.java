package com.ak.android.engine.event;

import com.ak.android.engine.bean.AdClickInfo;

import java.util.HashMap;

/**
 * The ads that were handed to a click handler, by key.
 */
public final class AdActionFactory {
    private static final HashMap<String, AdClickInfo> sAds = new HashMap<String, AdClickInfo>();

    public static synchronized void add(AdClickInfo info) {
        if (info != null) {
            sAds.put(info.getKey(), info);
        }
    }

    public static synchronized AdClickInfo getAdClickInfo(String key) {
        return key == null ? null : sAds.get(key);
    }
}
