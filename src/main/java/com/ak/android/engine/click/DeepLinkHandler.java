package com.ak.android.engine.click;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ak.android.base.util.QHActionUtils;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.core.UrlUtil;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles deep link URLs (sllgo:// scheme) and other protocol-based URLs.
 * Parses deep link protocols and executes the corresponding actions like opening inner pages
 * or deep links based on the protocol specification.
 */
public final class DeepLinkHandler {

    /**
     * Click types passed to openUrl; only TYPE_NO_OPEN changes behaviour here, by stopping inner
     * pages from being opened.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OFFLINE = 1;
    public static final int TYPE_DEEPLINK = 2;
    public static final int TYPE_NO_OPEN = 3;

    /**
     * 解析点击地址，进行对应的分发操作
     */
    public static boolean openUrl(Context context, String tag, String url, int type) {
        AdClickInfo clickInfo = AdActionFactory.getAdClickInfo(tag);
        return dispatchScheme(context, tag, clickInfo, url, type == TYPE_NO_OPEN);
    }

    public static boolean openAdLink(Context context, String tag, String url) {
        boolean openByOutside = false;
        // Matches a '.apk' suffix, or '.apk?' followed by a query such as 'x.apk?v=1'; any other
        // URL returns false and is not opened.
        if (!TextUtils.isEmpty(url) && (url.endsWith(".apk") || url.contains(".apk?"))) {
            startDownload(context, url, AdActionFactory.getAdClickInfo(tag));
            openByOutside = true;
        }
        return openByOutside;
    }

    /**
     * 从广告配置取来的URL数据中拦截deeplink、sllgo协议，走内部逻辑处理
     *
     * @return 是否被处理
     */
    private static boolean dispatchScheme(Context context, String tag, AdClickInfo clickInfo, String udata, boolean skipInnerOpen) {
        try {
            if (UrlUtil.startsWith(udata, "sllgo://open") || UrlUtil.startsWith(udata, "sllgo://deeplink")) {
                Bundle bundle = null;
                if (!TextUtils.isEmpty(udata)) {
                    bundle = new Bundle();
                    String body = udata.replaceFirst("sllgo://", "");
                    String key = body.split("=")[0];
                    byte[] data = Base64.decode(body.replaceFirst(key + "=", ""), Base64.DEFAULT);
                    String value = new String(data, "utf-8");
                    bundle.putString("key", key);
                    bundle.putString("value", value);
                }

                if (bundle != null) {
                    String key = bundle.getString("key");
                    String value = bundle.getString("value");
                    // A payload that is not valid Base64 or not a JSON object throws here and is
                    // handled by the catch below.
                    JSONObject juri = new JSONObject(value);
                    if (key != null) {
                        switch (key) {
                            case "open": {
                                if (skipInnerOpen) {
                                    return false;
                                }

                                openInnerPage(context, tag, juri);
                                return true;
                            }
                            case "deeplink": {
                                // Returns true even when the deep link fails to open;
                                // reportDeepLink only skips its event in that case.
                                reportDeepLink(juri, clickInfo);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After a parse error the URL still runs through the checks below, so an sllgo URL
            // that is not an APK link ends in openDeepLink.
            reportError(e, clickInfo);
        }

        // 判断是否下载
        if (udata.endsWith(".apk") || (udata.contains(".apk?"))) {
            startDownload(context, udata, clickInfo);
            return true;
        }
        // 判断是否是电话
        else if (udata.startsWith("tel:") && QHActionUtils.callPhone(udata.replaceFirst("tel:", ""))) {
            return true;
        }
        // 本地文件不处理
        else if (udata.startsWith("file:")) {
        }
        // http(s) 链接打开内部页面
        else if (udata.startsWith("https:") || udata.startsWith("http:")) {
            // With inner opening skipped, http(s) links return false to report them as unhandled.
            if (skipInnerOpen) {
                return false;
            }

            try {
                JSONObject jData = new JSONObject();
                jData.put("url", udata);
                openInnerPage(context, tag, jData);
            } catch (JSONException e) {
                reportError(e, clickInfo);
            }
            return true;
        }
        // 其他协议直接调起
        else {
            QHActionUtils.openDeepLink(udata);
            return true;
        }

        // Only file: URLs reach this return.
        return false;
    }

    /**
     * 打开指定deeplink，成功后上报
     */
    private static void reportDeepLink(JSONObject juri, AdClickInfo clickInfo) {
        try {
            AdClickInfo clickinfoCopy = AdClickInfo.copy(clickInfo);
            // deeplink
            if (juri.has("scheme")) {
                // A payload without 'scheme' sets an empty deep link, which is then passed to
                // openDeepLink.
                clickinfoCopy.deepLink = juri.optString("scheme");
            } else {
                clickinfoCopy.deepLink = "";
            }

            // url
            if (juri.has("url")) {
                clickinfoCopy.landing.url = juri.getString("url");
            }

            // track
            if (juri.has("track")) {
                JSONArray track = juri.getJSONArray("track");
                for (int i = 0; i < track.length(); i++) {
                    // Track URLs are appended to the trackUrls list already present on the copied
                    // click info.
                    clickinfoCopy.trackUrls.add(track.getString(i));
                }
            }

            // Event 71 is sent with the updated click info only when openDeepLink reports success.
            boolean ret = QHActionUtils.openDeepLink(clickinfoCopy.deepLink);
            if (ret) {
                // 上报
                EventBuilder.create(71, System.currentTimeMillis()).withAdClickInfo(clickinfoCopy).send();
            }
        } catch (JSONException e) {
            reportError(e, clickInfo);
        }
    }

    /**
     * 上报协议拦截错误
     */
    private static void reportError(Exception e, AdClickInfo clickinfo) {
        // 上报协议解析错误
        EventBuilder.create(50003, "sllgo协议解析失败").withAdClickInfo(clickinfo).withError(e).send();
    }

    /**
     * 打开内部页面
     */
    private static void openInnerPage(Context context, String tag, JSONObject juri) {
        if (juri.has("url")) {
            // Nothing opens when 'url' is missing or empty. The inner click event is stamped with
            // the current time and zero for its other numeric fields.
            String url = juri.optString("url", "");
            if (!TextUtils.isEmpty(url)) {
                DefaultInterceptor.handleInnerOpen(context,
                        tag,
                        EventBuilder.createInnerClick(url, System.currentTimeMillis(), 0L, 0, 0, 0),
                        null);
            }
        }
    }

    /**
     * 执行下载
     */
    private static void startDownload(Context context, String url, AdClickInfo clickinfo) {
        // The download gets the click info, with empty strings and null for the remaining
        // arguments.
        DefaultInterceptor.handleDownload(context, clickinfo, url, "", "", null);
    }

    private static void dismissPrompt() {
        DownloadPrompt.getInstance().dismissDialog();
    }
}
