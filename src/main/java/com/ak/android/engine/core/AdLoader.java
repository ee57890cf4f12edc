/*
 * Base class for ad requests. loadAds hands a LoadTask for this loader to AppContext.execute. The
 * loader supplies an AdModel of itself and receives its success or failure. It passes a
 * subclass-built ad list or an error code to the AdDataCallback unless destroy has been called.
 * hookRequestParam builds the request parameters from device, app, location and channel data, plus
 * the ad spaces, filtered keywords and filtered extras. checkCloudController consults the cloud
 * switch and may queue the request as a CloudObserver on CloudController instead of letting it
 * proceed.
 */
package com.ak.android.engine.core;

import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.ApkInfo;
import com.ak.android.base.location.LocationMgr;
import com.ak.android.base.model.DataModel;
import com.ak.android.base.util.HashUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.bean.AdData;
import com.ak.android.engine.bean.ParamMap;
import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.cloud.CloudSwitch;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.event.EventBuilder;
import com.ak.android.engine.util.SpaceFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class AdLoader extends ModelLoader {
    /**
     * Set by destroy. Afterwards a success is only logged and the failure callback is skipped,
     * though the failure event is still sent.
     */
    protected boolean isCanceled = false;
    /**
     * Counts apply to the whole keyword set or extras map; lengths are measured in UTF-8 bytes
     * after whitespace removal.
     */
    private final int MAX_KEYWORDS_COUNT = 20;
    private final int MAX_KEYWORD_LENGTH = 32;
    private final int MAX_EXTRA_COUNT = 20;
    private final int MAX_EXTRA_LENGTH = 32;
    private HashSet keyWords;
    private HashMap extras;
    /**
     * Empty until getUid first succeeds, then cached for this loader.
     */
    private String uid = "";
    public static final int REQ_TYPE_ALL = 0; // 离线+在线
    public static final int REQ_TYPE_OFFLINE = 1; // 离线
    public static final int REQ_TYPE_ONLINE = 2; // 在线

    private int adType;
    private int reqType;
    private ArrayList adSpaceList;
    private AdDataCallback dataCallBack;

    public AdLoader(int adType, ArrayList list, AdDataCallback dataCallBack) {
        this(REQ_TYPE_ONLINE, adType, list, dataCallBack);
    }

    public AdLoader(int reqType, int adType, ArrayList list, AdDataCallback dataCallBack) {
        this.reqType = reqType;
        this.adType = adType;
        this.dataCallBack = dataCallBack;
        this.adSpaceList = list;
    }


    /**
     * 开始请求广告
     */
    public void loadAds() {
        // The request is handed to AppContext.execute as a LoadTask wrapping this loader.
        AppContext.execute(new LoadTask(this));
        Logger.debug("广告请求:" + SpaceFormatter.format(adSpaceList));
    }

    /**
     * 设置uTag广告拉取标识，辅助广告搜索
     */
    public void setKeyWords(HashSet keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * 透传到广告方的参数
     */
    public void setExtras(HashMap extras) {
        this.extras = extras;
    }

    /**
     * 销毁接口,外部使用,如果只用对象后期没有使用,则可以使用destroy销毁
     */
    public void destroy() {
        // Nothing here stops a task already handed to execute; its later result is dropped by the
        // isCanceled checks.
        isCanceled = true;
        dataCallBack = null;
    }

    /**
     * 获取云控总开关，如果是状态确认中，需要抛出observer，通知
     */
    final boolean checkCloudController() {
        // Returns true only when CloudSwitch reports enabled. Every other path returns false, and
        // the request either waits as an observer or fails with 20002.
        boolean cloudState = true;
        if (!CloudSwitch.isEnabled()) {
            // Locking the controller instance keeps the state check together with the observer
            // registration or confirm call, against other code that locks the same instance.
            synchronized (CloudController.getInstance()) {
                //状态确认中，将当前observer置入，待确认步骤结束后进行通知
                if (CloudController.getInstance().state == 1) {
                    addObserverToObservable();
                    cloudState = false;
                }
                //不拉广告，返回无广告
                else if (CloudController.getInstance().state != 3 && CloudController.getInstance().state != 0) {
                    onCloudForbidden();
                    cloudState = false;
                }
                //放入确认队列，并执行确认逻辑
                else {
                    // States 0 and 3 queue the observer and then call confirm().
                    addObserverToObservable();
                    CloudController.getInstance().confirm();
                    cloudState = false;
                }
            }
        }
        return cloudState;
    }

    /**
     * 将当前广告请求的观察者，添加到被观察者队列obs中
     */
    private void addObserverToObservable() {
        CloudObserver observer = new CloudObserver(this);
        CloudController.getInstance().addObserver(observer, 1);
    }

    @Override
    public void onModelSuccessLoad(DataModel model) {
        if (!isCanceled) {
            ArrayList adList = onAdLoadSuccess((AdData) model);
            if (dataCallBack != null) {
                // An empty list is turned into failure 40003 rather than an empty success.
                if (adList.size() != 0) {
                    dataCallBack.onSuccess(adList);
                } else {
                    dataCallBack.onFailed(40003, "ad empty");
                }
            }
        } else {
            Logger.info("Ad Load success as destroy has been called");
        }
    }

    @Override
    public void onModelFailedLoad(DataModel dm, int errCode, String errMsg, Throwable t) {
        onDataLoadFailed(errCode, errMsg, t);
    }

    @Override
    public DataModel onCreateModel(Object... param) {
        return new AdModel(this);
    }


    /**
     * 扩展为子类使用，hook 广告请求的url参数
     */
    protected ParamMap hookRequestParam() {
        ParamMap urlParam = new ParamMap(true);

        //协议版本
        urlParam.put("pver", 2);
        //SDK的版本
        urlParam.put("sdkv", ChannelConfig.getSdkVersion());
        //SDK核心版本
        urlParam.put("sdkcorev", ChannelConfig.getSdkInfo().getSdkVersionCode());
        //sdk 渠道 id
        urlParam.put("channelid", 5);
        //操作系统id，1：安卓
        urlParam.put("os", 1); //android
        //	操作系统版本
        urlParam.put("osv", ApkInfo.getOsVersion());
        //	操作系统版本（int）
        urlParam.put("osvint", ApkInfo.getOsVersionCode());
        //	IMEI号
        urlParam.put("imei", ApkInfo.getImei());
        //	IMSI号
        urlParam.put("imsi", ApkInfo.getImsi());
        //	android id
        urlParam.put("androidid", ApkInfo.getAndroidId());
        //	手机mac地址
        urlParam.put("mac", ApkInfo.getMac());
        //	手机型号
        urlParam.put("model", ApkInfo.getModel());
        // 屏幕宽-> 像素
        urlParam.put("sw", ApkInfo.getScreenWidth());
        // 屏幕高-> 像素
        urlParam.put("sh", ApkInfo.getScreenHeight());
        //	屏幕密度dpi，屏幕数据（每英寸的点数）
        urlParam.put("dip", ApkInfo.getDensityDpi());
        //	手机品牌
        urlParam.put("brand", String.valueOf(ApkInfo.getBrand()));
        //	手机sn号，终端序列号
        urlParam.put("serialid", String.valueOf(ApkInfo.getSerialId()));
        // m2id
        urlParam.put("m2id", ApkInfo.getM2id());
        // fp
        urlParam.put("fp", ChannelConfig.getFingerPrint());
        //	经度
        urlParam.put("lon", Double.parseDouble(LocationMgr.getInstance().getLongitude()));
        //	纬度
        urlParam.put("lat", Double.parseDouble(LocationMgr.getInstance().getLatitude()));
        //	运营商
        urlParam.put("carrier", ApkInfo.getCarrier());
        // data source
        urlParam.put("so", ApkInfo.getSource());
        // network type
        urlParam.put("net", ApkInfo.getNetworkType());
        // 联网时本地时间
        urlParam.put("time", String.valueOf(System.currentTimeMillis()));
        // 联网时连接wifi的mac地址
        urlParam.put("bssid", ApkInfo.getBssid());
        // jb标记
        urlParam.put("jb", ApkInfo.getJbFlag());
        // 宿主appversionName
        urlParam.put("appv", ApkInfo.getAppVersionName(AppContext.getContext().getPackageName()));
        //宿主app 版本号
        urlParam.put("appvint", ApkInfo.getAppVersionCode(AppContext.getContext().getPackageName()));
        // 宿主app名称
        urlParam.put("appname", ApkInfo.getAppName(AppContext.getContext().getPackageName()));
        // 宿主app包名
        urlParam.put("apppkg", AppContext.getContext().getPackageName());
        // 合作渠道
        String channel = ChannelConfig.getChannel();
        // appchannel is left out when no channel is configured.
        if (!TextUtils.isEmpty(channel)) {
            urlParam.put("appchannel", channel);
        }
        //广告类型
        urlParam.put("adtype", adType);
        // Set to 1 when SDKProxy is in test mode, otherwise 0.
        urlParam.put("istest", SDKProxy.getSdkProxy().isTest() ? 1 : 0);
        urlParam.put("uid", getUid());
        // 广告位
        urlParam.put("spaces", SpaceFormatter.format(adSpaceList));

        if (keyWords != null) {
            // A set of more than 20 drops utag entirely instead of truncating it; exactly 20 is
            // accepted.
            if (keyWords.size() <= MAX_KEYWORDS_COUNT) {
                urlParam.put("utag", filtrateKeyWords("_", keyWords));
            } else {
                Logger.info("utag数量超过限制！");
            }
        }

        if (extras != null) {
            // The same rule applies here: more than 20 extras drops the whole extra parameter.
            if (extras.size() <= MAX_EXTRA_COUNT) {
                urlParam.put("extra", filtrateExtras(extras));
            } else {
                Logger.info("extra数量超过限制！");
            }
        }
        // 广告请求类型，以区分离线、在线
        urlParam.put("reqtype", reqType);
        return urlParam;
    }

    /**
     * 拉取广告的逻辑，在不同的扩展子类里面 可以用到
     *
     * @return 是否过期
     */
    protected boolean isLoaderDataOutDated() {
        // The base loader never reports its data as outdated.
        return false;
    }

    /**
     * 云控失败，返回错误
     */
    final void onCloudFailed() {
        // Both cloud failures go through onDataLoadFailed, so they send an error event and reach
        // the callback unless the loader was destroyed.
        onDataLoadFailed(20001, "no ad", null);
    }

    /**
     * 检测云控，用不拉取广告，返回错误
     */
    final void onCloudForbidden() {
        onDataLoadFailed(20002, "no ad", null);
    }

    protected void onDataLoadFailed(int errCode, String msg, Throwable t) {
        // The error event is sent even after destroy; only the callback is suppressed.
        EventBuilder.create(errCode, msg).withError(t).send();

        if (!isCanceled) {
            if (dataCallBack != null) {
                dataCallBack.onFailed(errCode, msg);
            }
        } else {
            Logger.info("Ad failed as destroy has been called");
        }
    }


    /**
     * 广告数据加载成功时，返回广告列表
     */
    protected abstract ArrayList onAdLoadSuccess(AdData data);

    /**
     * Joins the surviving keywords with the separator in HashSet iteration order, so the order is
     * not fixed. For example, {' sp orts', 'news'} can give 'sports_news'.
     */
    private String filtrateKeyWords(CharSequence separator, HashSet keyWords) {
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        for (Object o : keyWords) {
            String keyWord = (String) o;
            String word = replace(keyWord);
            if (!word.isEmpty()) {
                try {
                    // The limit is in bytes: ten 3-byte UTF-8 characters (30 bytes) pass, while
                    // eleven (33 bytes) are filtered.
                    if (word.getBytes("UTF-8").length <= MAX_KEYWORD_LENGTH) {
                        // The separator goes only between accepted words, so rejected ones leave
                        // no empty segments.
                        if (isFirst)
                            isFirst = false;
                        else
                            sb.append(separator);
                        sb.append(word);
                        Logger.info("utag \"" + keyWord + "\" 校验通过");
                    } else {
                        Logger.info("utag \"" + keyWord + "\" 长度超过限制，被过滤");
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.info("UnsupportedEncodingException: utag \"" + keyWord + "\" 格式错误，被过滤");
                }
            } else {
                Logger.info("utag \"" + keyWord + "\" 格式错误，被过滤");
            }
        }

        return sb.toString();
    }

    /**
     * Each key and value is cast to String and cleaned by filtrateExtra. An entry is kept only if
     * both come back non-empty, so a null key or value drops the entry.
     */
    private JSONObject filtrateExtras(HashMap extras) {
        ParamMap map = new ParamMap(true);
        Iterator extrasSet = extras.entrySet().iterator();

        while (extrasSet.hasNext()) {
            Map.Entry entry = (Map.Entry) extrasSet.next();
            String key = filtrateExtra((String) entry.getKey());
            String value = filtrateExtra((String) entry.getValue());
            if (!key.isEmpty() && !value.isEmpty()) {
                map.put(key, value);
                Logger.info("extra \"" + key + ":" + value + "\" 校验通过");
            }
        }

        return map.toJson();
    }

    /**
     * Returns the whitespace-stripped text, or an empty string when the input is null, blank, or
     * longer than 32 UTF-8 bytes.
     */
    private String filtrateExtra(String extra) {
        String newExtra = replace(extra);
        if (!newExtra.isEmpty()) {
            try {
                if (newExtra.getBytes("UTF-8").length > MAX_EXTRA_LENGTH) {
                    newExtra = "";
                    Logger.info("包含 \"" + extra + "\" 的extra长度超过限制，被过滤");
                }
            } catch (UnsupportedEncodingException e) {
                newExtra = "";
                Logger.info("UnsupportedEncodingException: 包含 \"" + extra + "\" 的extra格式错误，被过滤");
            }
        } else {
            newExtra = "";
            Logger.info("包含 \"" + extra + "\" 的extra格式错误，被过滤");
        }

        return newExtra;
    }

    private String replace(String oldStr) {
        String result = "";
        if (oldStr != null) {
            // Removes every ASCII whitespace character anywhere in the string, not only at the
            // ends, so ' a b c ' becomes 'abc'; null gives an empty string.
            String regEx = "\\s*|\t|\r|\n";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(oldStr);
            result = matcher.replaceAll("");
        }

        return result;
    }

    protected String getUid() {
        // An empty uid, including one left by a hashing exception, makes the next call try again.
        if (TextUtils.isEmpty(uid)) {
            try {
                // Hashes one string made of the IMEI, the package name and the hashCode of the
                // context object.
                uid = HashUtils.hash(ApkInfo.getImei() + AppContext.getContext().getApplicationInfo().packageName + AppContext.getContext().hashCode());
            } catch (Exception e) {

            }
        }
        return uid;
    }
}
