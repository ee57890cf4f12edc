/*
 * Supplies the built-in SdkInfo constants: the manifest channel key, the preferences file name,
 * the SDK name used as the storage root directory, the version and version code, the landing page
 * Activity class, and the log tag.
 */
package com.ak.android.engine.config;

/**
 * 广告 SDK 默认配置信息
 */
public final class DefaultSdkInfo implements SdkInfo {

	@Override
	public final int getSdkType() {
		return 5;
	}

	@Override
	public final String getChannelKey() {
		return "ak_channel";
	}

	@Override
	public final String getConfigFileName() {
		return "sdk_config";
	}

	@Override
	public final String getSdkName() {
		return "sllak";
	}

	@Override
	public final String getSdkVersion() {
		return "4.2";
	}

	@Override
	public final String getSdkVersionCode() {
		return "3042";
	}

	@Override
	public final String getActivityClassName() {
		return "com.ak.android.bridge.AKActivity";
	}
	
	@Override
	public final String getTag(){
		return "AKAD";
	}
}
