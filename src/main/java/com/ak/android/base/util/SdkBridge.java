package com.ak.android.base.util;

/**
 * Marks the SDK's entry object that a host reaches by invoke codes.
 */
public interface SdkBridge {
}
