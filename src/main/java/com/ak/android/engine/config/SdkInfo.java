package com.ak.android.engine.config;

/**
 * What an SDK build tells about itself; ChannelConfig keeps the first one registered.
 */
public interface SdkInfo {
	int getSdkType();

	String getChannelKey();

	String getConfigFileName();

	String getSdkName();

	String getSdkVersion();

	String getSdkVersionCode();

	String getActivityClassName();

	String getTag();
}
