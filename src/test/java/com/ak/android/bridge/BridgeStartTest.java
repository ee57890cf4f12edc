/*
 * Checks what the first bridge call with code 51001 and the application sets up: the tag, a
 * DefaultSdkInfo in ChannelConfig, and the application as SDKProxy's context. It also checks that
 * neither a second such call nor setSdkInfo replaces that first SdkInfo.
 */
package com.ak.android.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.config.DefaultSdkInfo;
import com.ak.android.engine.config.SdkInfo;
import com.ak.android.engine.core.SDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    @Test
    public void initSdkRegistersTheSdkInfoOnceAndGivesTheTag() {
        Bridge bridge = new Bridge();
        // The tag is empty before the call.
        assertEquals("", bridge.getTag());
        bridge.invoke(51001, RuntimeEnvironment.getApplication());
        assertEquals("AKAD_[4.2.3042]", bridge.getTag());
        SdkInfo first = ChannelConfig.getSdkInfo();
        assertTrue(first instanceof DefaultSdkInfo);
        assertSame(RuntimeEnvironment.getApplication(), SDKProxy.getSdkProxy().getContext());

        // A new Bridge and setSdkInfo both run after the first registration, and the same object
        // must still come back.
        new Bridge().invoke(51001, RuntimeEnvironment.getApplication());
        ChannelConfig.setSdkInfo(new DefaultSdkInfo());
        assertSame(first, ChannelConfig.getSdkInfo());
    }
}
