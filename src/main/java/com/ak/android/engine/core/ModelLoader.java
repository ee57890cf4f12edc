/*
 * Base for objects that create a data model, start its load and receive its success or failure.
 */
package com.ak.android.engine.core;

import com.ak.android.base.model.DataModel;

/**
 * 创建数据模型并让它加载，接收加载结果。
 */
public abstract class ModelLoader {

    public abstract void onModelSuccessLoad(DataModel model);

    public abstract void onModelFailedLoad(DataModel model, int errCode, String errMsg, Throwable t);

    public abstract DataModel onCreateModel(Object... param);

    /**
     * The arguments go unchanged to onCreateModel, and load runs on the model it returns.
     */
    public final void loadModel(Object... param) {
        onCreateModel(param).load();
    }
}
