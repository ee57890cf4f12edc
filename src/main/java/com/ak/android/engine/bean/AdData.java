/*
 * Base for the result of one ad request: subclasses fill the protected ads list while loading, and
 * callers read it through getAds.
 */
package com.ak.android.engine.bean;

import com.ak.android.base.model.DataModel;
import com.ak.android.engine.core.ModelLoader;

import java.util.ArrayList;

/**
 * 一次广告返回的数据：广告列表，每个广告是一个 AdClickInfo。
 */
public abstract class AdData extends DataModel {
    protected final ArrayList<AdClickInfo> ads = new ArrayList<AdClickInfo>();

    public AdData(ModelLoader loader) {
        super(loader);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<AdClickInfo> getAds() {
        return ads;
    }
}
