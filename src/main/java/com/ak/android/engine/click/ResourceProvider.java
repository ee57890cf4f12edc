package com.ak.android.engine.click;

/**
 * Resource ids of the download confirm layout; 0 where the app lacks one.
 */
public interface ResourceProvider {
    int getLayoutId();

    int getTitleId();

    int getDescId();

    int getMessageId();

    int getNegativeId();

    int getPositiveId();
}
