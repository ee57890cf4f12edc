package com.ak.android.engine.event;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.app.SafeRunnable;
import com.ak.android.base.util.HashUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.config.ServerUrls;
import com.ak.android.engine.core.UrlUtil;

import org.json.JSONObject;

/**
 * One report. Download codes (41 to 61, and 60000 plus an error code) go to the download address,
 * other events made with a time to the click address, and those made with a message to the error
 * address; an ad's own track addresses are asked too. Sending runs in the background and drops
 * a failure.
 */
public final class EventBuilder {
    private final int code;
    private final long time;
    private final String msg;
    private AdClickInfo info;
    private int timeout = 5000;
    private Throwable error;

    private EventBuilder(int code, long time, String msg) {
        this.code = code;
        this.time = time;
        this.msg = msg;
    }

    public static EventBuilder create(int code, long time) {
        return new EventBuilder(code, time, null);
    }

    public static EventBuilder create(int code, String msg) {
        return new EventBuilder(code, System.currentTimeMillis(), msg);
    }

    public EventBuilder withAdClickInfo(AdClickInfo info) {
        this.info = info;
        return this;
    }

    public EventBuilder withTimeout(int ms) {
        this.timeout = ms;
        return this;
    }

    public EventBuilder withError(Throwable t) {
        this.error = t;
        return this;
    }

    String getUrl() {
        if ((code >= 41 && code <= 61) || (code >= 60000 && code < 70000)) {
            return ServerUrls.DOWNLOAD_TRACK_URL;
        }
        return msg == null ? ServerUrls.CLICK_TRACK_URL : ServerUrls.ERROR_REPORT_URL;
    }

    public void send() {
        AppContext.execute(new SafeRunnable() {
            @Override
            protected void hookRun() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("code", code).put("time", time).put("msg", msg);
                    body.put("error", error == null ? null : String.valueOf(error));
                    body.put("key", info == null ? null : info.getKey());
                    UrlUtil.request(getUrl(), body.toString(), timeout);
                    for (int i = 0; info != null && i < info.trackUrls.size(); i++) {
                        UrlUtil.request(info.trackUrls.get(i), null, timeout);
                    }
                } catch (Exception e) {
                    Logger.debug("report " + code + " failed: " + e);
                }
            }
        });
    }

    /** The id of a click event. */
    public static String createEventId(String key, long time, long duration, int x, int y, int type) {
        return HashUtils.hash(key + "_" + time + "_" + duration + "_" + x + "_" + y + "_" + type);
    }

    /** The address an in-app page opens: url, its __CLICK_ID__ macro given the click's id. */
    public static String createInnerClick(String url, long time, long duration, int x, int y, int type) {
        return url.replace("__CLICK_ID__", createEventId(url, time, duration, x, y, type));
    }
}
