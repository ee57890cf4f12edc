/*
 * Runs a subclass's onLoad on a background executor, then posts the outcome to its ModelLoader
 * through AppContext.post. Subclasses report failure by returning fail(...). That stores the code,
 * message and cause that onModelFailedLoad receives.
 */
package com.ak.android.base.model;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.app.SafeRunnable;
import com.ak.android.engine.core.ModelLoader;

/**
 * 数据模型：在后台线程加载数据，在主线程把结果告诉它的 ModelLoader。
 */
public abstract class DataModel {
    private final ModelLoader loader;
    private int errCode;
    private String errMsg;
    private Throwable error;

    public DataModel(ModelLoader loader) {
        this.loader = loader;
    }

    public void load() {
        AppContext.execute(new SafeRunnable() {
            @Override
            protected void hookRun() {
                // onLoad runs on the executor thread, and the loader is called only from the
                // posted runnable.
                final boolean loaded = onLoad();
                AppContext.post(new SafeRunnable() {
                    @Override
                    protected void hookRun() {
                        if (loaded) {
                            loader.onModelSuccessLoad(DataModel.this);
                        } else {
                            loader.onModelFailedLoad(DataModel.this, errCode, errMsg, error);
                        }
                    }
                });
            }
        });
    }

    /** 后台加载：成功返回 true，失败返回 fail(...) 的结果 */
    protected abstract boolean onLoad();

    /**
     * Stores the failure details that onModelFailedLoad passes on, and returns false so onLoad can
     * end with "return fail(...)".
     */
    protected final boolean fail(int code, String msg, Throwable t) {
        errCode = code;
        errMsg = msg;
        error = t;
        return false;
    }
}
