/*
 * Holds the SDK's channel, version, fingerprint and provider settings in static state, backed by a
 * SharedPreferences file named by the SdkInfo. setSdkInfo must run before any method that reads
 * preferences or the SdkInfo, because those dereference sdkInfo; it keeps only the first non-null
 * value. The channel comes from the public field set by the host or, failing that, from validated
 * manifest meta-data loaded by loadChannel. Version and fingerprint are read lazily and cached in
 * statics.
 */
package com.ak.android.engine.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.AppUtils;
import com.ak.android.base.util.FingerPrintUtils;
import com.ak.android.base.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 渠道及 SDK 配置管理类
 */
public final class ChannelConfig {
	/** 渠道 */
	private static String channelId = "";
	/** 渠道及相关配置 */
	private static final String SDK_VERSION_KEY = "sdkv";
	private static final String SWITCH_KEY = "default_core_switch";
	/** 上次上报sdk信息时间 */
	private static final String UPLOAD_TIME_KEY = "last_upload_time";
	private static final String FINGER_PRINT_KEY = "finger_print";
	private static final String META_CHANNEL_KEY = "meta_channel";

	private static final String PROVIDER_CLASS = "com.ak.android.provider.AKProvider";
	private static final String PROVIDER_SUFFIX = ".akadsdkprovider";

	/**
	 * 渠道号
	 */
	public static String channel = "";
	/**
	 * SDK 版本号
	 */
	public static String sdkVersion = "";
	/**
	 * 用于决定是否开启广告的开关
	 */
	public static boolean enabled = true;


	/**
	 * log输出的tag
	 */
	public static String sdkTag = "AKAD";
	/** 指纹信息 */
	private static String fingerPrint = null;
	/** Provider authority */
	public static String providerAuthority = "";

	private static SdkInfo sdkInfo;

	/**
	 * 获取 SDK 配置文件对应的 SharedPreferences
	 * @return SharedPreferences
	 */
	private static SharedPreferences getPrefs(){
		return AppContext.getSharedPreferences(sdkInfo.getConfigFileName());
	}
	
	/** 获取本地存储的 SDK 版本号 */
	private static String getSdkVersionPref() {
		// Falls back to the SdkInfo's built-in version when the key has never been stored.
		return getPrefs().getString(SDK_VERSION_KEY, sdkInfo.getSdkVersion());
	}

	/**
	 * 设置默认 core 开关
	 * @param b
	 * 				设为 true 则开启 core
	 */
	public static void setDefaultCoreSwitch(boolean b) {
		// commit writes synchronously, so the switch is on disk when the method returns.
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(SWITCH_KEY, b);
		editor.commit();
	}

	/**
	 * 判断是否可以上报sdk信息
	 */
	public static boolean isUploadDue() {
		SharedPreferences sharedPreferences = getPrefs();
		long lastUploadTime = sharedPreferences.getLong(UPLOAD_TIME_KEY, 0);
		// Due once 86,400,000 ms (24 hours) have passed. With no stored time the default 0 makes
		// it due at once, while a clock moved backward gives a negative difference and delays it.
		return System.currentTimeMillis() - lastUploadTime >= (24 * 60 * 60 * 1000);
	}

	/**
	 * 记录上次上报sdk信息时间
	 */
	public static void recordUploadTime() {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(UPLOAD_TIME_KEY, System.currentTimeMillis());
		editor.commit();
	}
	
	public static void loadChannel(){
		String ch = AppUtils.getMetaData(AppContext.getContext(), sdkInfo.getChannelKey());
		// Empty meta-data leaves channelId unchanged. An invalid value is logged and also ignored.
		if (!TextUtils.isEmpty(ch))
			if (isValidChannel(ch))
				channelId = ch;
			else
				Logger.error("渠道ID不合法");
	}

	/** 验证渠道是否合法(字符总长度不能超过32且至少包含一个字母或下划线, 只能包含a-z,A-Z,0-9,_共4种字符) */
	public static boolean isValidChannel(String channel) {
		// The lookahead requires at least one letter or underscore, and matches() requires the
		// whole string to be 1 to 32 of the allowed characters. For example, "abc_1" passes while
		// "12345" fails.
		Pattern pattern = Pattern.compile("(?=.*[a-zA-Z_])[a-zA-Z0-9_]{1,32}$");
		Matcher matcher = pattern.matcher(channel);
		return matcher.matches();
	}

	public static String getChannel() {
		 
		// The public channel field overrides the meta-data channel; if both are empty, an empty
		// string is returned.
		if (!TextUtils.isEmpty(channel))
			return channel;
		else if (!TextUtils.isEmpty(channelId))
			return channelId;
		else
			return "";
	}

	/** SDK 版本号 */
	public static String getSdkVersion() {
		// Cached on first use. A stored preference, if present, wins over the SdkInfo default.
		if (TextUtils.isEmpty(sdkVersion)) {
			sdkVersion = getPrefs().getString(SDK_VERSION_KEY, sdkInfo.getSdkVersion());
		}
		return sdkVersion;
	}

	/** 获取指纹 */
	public static String getFingerPrint() {
		// Lookup order is the cached static, then the stored preference, then a freshly computed
		// FingerPrintUtils value, which is saved.
		if (fingerPrint == null) {
			SharedPreferences sharedPreferences = getPrefs();
			String finger = sharedPreferences
					.getString(FINGER_PRINT_KEY, "");
			if (!TextUtils.isEmpty(finger)) {
				fingerPrint = finger;
			} else {
				FingerPrintUtils.init();
				fingerPrint = FingerPrintUtils.getFingerPrint();
				if (!TextUtils.isEmpty(fingerPrint)) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(FINGER_PRINT_KEY, fingerPrint);
					editor.commit();
				}else{
					// An empty result is cached as "" but not stored, so later calls return it at
					// once without recomputing.
					fingerPrint = "";
				}
			}
		}
		return fingerPrint;
	}

	/** 初始化时设置 SDK 信息，只生效一次 */
	public static void setSdkInfo(SdkInfo info) {
		if (sdkInfo == null && info != null) {
			sdkInfo = info;
			// The log tag follows the accepted SdkInfo.
			sdkTag = sdkInfo.getTag();
		}
	}

	public static void initProvider(){
		// Looked up only while empty, so a value already set by the host is kept.
		if(TextUtils.isEmpty(providerAuthority)){
			providerAuthority = AppUtils.getProviderAuthority(PROVIDER_CLASS, PROVIDER_SUFFIX);
		}

		if(TextUtils.isEmpty(providerAuthority)){
			Logger.error("未正确配置AKProvider");
		}
	}

	public static SdkInfo getSdkInfo() {
		return sdkInfo;
	}


}
