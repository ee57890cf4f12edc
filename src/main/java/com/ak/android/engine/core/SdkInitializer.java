/*
 * Start-up work run on the caller's thread: the channel is loaded first, then the provider is set
 * up.
 */
package com.ak.android.engine.core;

import com.ak.android.engine.config.ChannelConfig;

/**
 * SDK 启动时的同步初始化：渠道和 Provider。
 */
final class SdkInitializer {

    static void init() {
        ChannelConfig.loadChannel();
        ChannelConfig.initProvider();
    }
}
