/*
 * Background start-up task that runs the cloud check when ChannelConfig says an upload is due, and
 * then records the upload time.
 */
package com.ak.android.engine.core;

import com.ak.android.base.app.SafeRunnable;
import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.config.ChannelConfig;

/**
 * SDK 启动后的后台初始化：每天一次上报 SDK 信息（云控确认）。
 */
final class ConfigInitializer extends SafeRunnable {

    /** proxy: 正在启动的 SDK */
    ConfigInitializer(SDKProxy proxy) {
    }

    @Override
    protected void hookRun() {
        if (ChannelConfig.isUploadDue()) {
            CloudController.getInstance().confirm();
            // The time is recorded as soon as confirm has queued the background check, not when
            // the check ends, so a failed check still counts.
            ChannelConfig.recordUploadTime();
        }
    }
}
