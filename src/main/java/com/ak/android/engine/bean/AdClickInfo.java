package com.ak.android.engine.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One ad of an answer: how a click on it acts, its APK, landing page and track addresses. The
 * answer's ad object carries the same names as the fields below.
 */
public class AdClickInfo {
    /** 0 in-app, 1 download, 2 browser, -1 none */
    public int actionType = -1;
    public String deepLink = "";
    public Action action = new Action();
    public Apk apkInfo = new Apk();
    public Landing landing = new Landing();
    public ArrayList<String> trackUrls = new ArrayList<String>();
    public int wifiSkipTip;
    /** the ad's content, such as title, desc and video */
    public JSONObject extra = new JSONObject();
    private String key = "";

    public static class Action {
        public JSONObject params = new JSONObject();
        public String downloadUrl = "";
        public String packageName = "";
        public String appName = "";
    }

    public static class Apk {
        public String downloadUrl = "";
        public String packageName = "";
        public int minVersion;
        public JSONObject extraJson = new JSONObject();
    }

    public static class Landing {
        public String url = "";
    }

    public AdClickInfo() {
    }

    public AdClickInfo(JSONObject ad) {
        key = ad.optString("key", "");
        actionType = ad.optInt("actionType", -1);
        deepLink = ad.optString("deepLink", "");
        wifiSkipTip = ad.optInt("wifiSkipTip", 0);
        JSONObject o = ad.optJSONObject("extra");
        if (o != null) {
            extra = o;
        }
        o = ad.optJSONObject("action");
        if (o != null) {
            action.params = o.optJSONObject("params") != null ? o.optJSONObject("params") : new JSONObject();
            action.downloadUrl = o.optString("downloadUrl", "");
            action.packageName = o.optString("packageName", "");
            action.appName = o.optString("appName", "");
        }
        o = ad.optJSONObject("apkInfo");
        if (o != null) {
            apkInfo.downloadUrl = o.optString("downloadUrl", "");
            apkInfo.packageName = o.optString("packageName", "");
            apkInfo.minVersion = o.optInt("minVersion", 0);
            apkInfo.extraJson = o.optJSONObject("extraJson") != null ? o.optJSONObject("extraJson") : new JSONObject();
        }
        o = ad.optJSONObject("landing");
        if (o != null) {
            landing.url = o.optString("url", "");
        }
        JSONArray track = ad.optJSONArray("trackUrls");
        for (int i = 0; track != null && i < track.length(); i++) {
            trackUrls.add(track.optString(i));
        }
    }

    public String getKey() {
        return key;
    }

    /** A copy whose deep link, landing and track list can change without touching the original; null gives an empty one. */
    public static AdClickInfo copy(AdClickInfo src) {
        AdClickInfo c = new AdClickInfo();
        if (src != null) {
            c.key = src.key;
            c.actionType = src.actionType;
            c.deepLink = src.deepLink;
            c.wifiSkipTip = src.wifiSkipTip;
            c.extra = src.extra;
            c.action = src.action;
            c.apkInfo = src.apkInfo;
            c.landing.url = src.landing.url;
            c.trackUrls.addAll(src.trackUrls);
        }
        return c;
    }
}
