/*
 * Loads one ad answer: the loader's request parameters are posted as JSON to the ad address, and
 * each entry of the answer's ads array becomes an AdClickInfo.
 */
package com.ak.android.engine.core;

import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.bean.AdData;
import com.ak.android.engine.config.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 一次广告请求：把 loader 的请求参数 POST 到广告服务器，解析返回的广告列表。
 */
final class AdModel extends AdData {
    private static final int TIMEOUT = 10000;
    private final AdLoader adLoader;

    AdModel(AdLoader loader) {
        super(loader);
        adLoader = loader;
    }

    @Override
    protected boolean onLoad() {
        String answer;
        try {
            answer = UrlUtil.request(ServerUrls.AD_SHOW_URL, adLoader.hookRequestParam().toJson().toString(), TIMEOUT);
        } catch (IOException e) {
            // Any IOException maps to 40001, including an HTTP status of 400 or more, which
            // UrlUtil.request throws as one.
            return fail(40001, "network error", e);
        }
        try {
            JSONObject json = new JSONObject(answer);
            int errno = json.optInt("errno", 0);
            JSONArray list = json.optJSONArray("ads");
            // Example: {"errno":3,"msg":"x"} fails with 3 and x; {"errno":0} without ads fails
            // with 40002 and "no ads".
            if (errno != 0 || list == null) {
                return fail(errno != 0 ? errno : 40002, json.optString("msg", "no ads"), null);
            }
            for (int i = 0; i < list.length(); i++) {
                ads.add(new AdClickInfo(list.getJSONObject(i)));
            }
            return true;
        } catch (JSONException e) {
            // Answers that are not JSON, or entries that are not objects, map to 40002.
            return fail(40002, "bad answer", e);
        }
    }
}
