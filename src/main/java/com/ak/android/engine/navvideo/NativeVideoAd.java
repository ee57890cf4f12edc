/*
 * Wraps one video ad's AdClickInfo, exposing its extra JSON as the content and reporting each
 * playback event with the current time.
 */
package com.ak.android.engine.navvideo;

import com.ak.android.base.util.Logger;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.event.EventBuilder;

import org.json.JSONObject;

/**
 * 一个原生视频广告：广告内容和播放事件上报。
 */
public class NativeVideoAd {
    private final AdClickInfo info;

    public NativeVideoAd(AdClickInfo info) {
        this.info = info;
    }

    /** 广告内容（含 video 地址） */
    public JSONObject getContent() {
        return info.extra;
    }

    public AdClickInfo getAdClickInfo() {
        return info;
    }

    /** 播放事件：81 完成, 82 开始, 83 暂停, 84 拖动结束, 85 结束；value 为时长或位置 */
    public void onVideoChanged(int code, int value) {
        Logger.debug("video event " + code + ", value " + value);
        // Only the code is reported; value appears only in the debug log. Codes 81 to 85 lie
        // outside the download ranges and carry no message, so they go to the click address.
        EventBuilder.create(code, System.currentTimeMillis()).withAdClickInfo(info).send();
    }
}
