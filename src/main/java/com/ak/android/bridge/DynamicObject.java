package com.ak.android.bridge;

/**
 * An object on either side of the bridge: the host calls the SDK's Bridge through it, and the SDK
 * calls the host's listeners and landing-page view through it, each with codes of its own.
 */
public interface DynamicObject {
    Object invoke(int code, Object... params);

    String getTag();
}
