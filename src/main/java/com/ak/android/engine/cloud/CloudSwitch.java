/*
 * Holds the two flags from the last cloud answer, both off until CloudController sets them;
 * volatile so other threads see each new value.
 */
package com.ak.android.engine.cloud;

/**
 * 云控开关，由云控返回设置；未返回前都为关。
 */
public final class CloudSwitch {
    private static volatile boolean enabled = false;
    private static volatile boolean landingPageEnabled = false;

    /** 是否可以不经云控确认直接拉取广告 */
    public static boolean isEnabled() {
        return enabled;
    }

    /** 是否可以使用宿主的落地页 */
    public static boolean isLandingPageEnabled() {
        return landingPageEnabled;
    }

    /**
     * Package-private, so only code in this package sets the flags.
     */
    static void set(boolean ad, boolean landingPage) {
        enabled = ad;
        landingPageEnabled = landingPage;
    }
}
