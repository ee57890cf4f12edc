package com.ak.android.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.config.DefaultSdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    @Test
    public void initSdkRegistersTheSdkInfoAndGivesTheTag() {
        Bridge bridge = new Bridge();
        bridge.invoke(51001, RuntimeEnvironment.getApplication());
        assertEquals("AKAD_[4.2.3042]", bridge.getTag());
        assertTrue(ChannelConfig.getSdkInfo() instanceof DefaultSdkInfo);
    }
}
