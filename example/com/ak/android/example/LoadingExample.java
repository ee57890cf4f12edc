package com.ak.android.example;

import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.core.AdLoader;
import com.ak.android.engine.navvideo.NativeVideoAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The host loads native, video and splash ads and prints what its listeners got. */
final class LoadingExample {

    static void run(HostExample host) throws Exception {
        // Native ads for two spaces (51010), then what the ad request carried.
        print("native", host.load(51010, "inapp_n1", "browser_n2"));
        JSONObject req = host.service.lastAdRequest;
        System.out.println("request: pver=" + req.opt("pver") + " sdkv=" + req.opt("sdkv") + " sdkcorev="
                + req.opt("sdkcorev") + " os=" + req.opt("os") + " model=" + req.opt("model") + " appchannel="
                + req.opt("appchannel") + " adtype=" + req.opt("adtype") + " istest=" + req.opt("istest")
                + " spaces=" + req.opt("spaces"));

        // One space (51005) with keywords and extras: blanks removed, the over-long one dropped.
        HostExample.Host listener = new HostExample.Host("native 51005");
        AdLoader loader = (AdLoader) host.bridge.invoke(51005, host.app, "download_n3", listener);
        loader.setKeyWords(new HashSet(Arrays.asList("sp ort", "news", "a-keyword-longer-than-32-bytes-long")));
        HashMap extras = new HashMap();
        extras.put("age", " 18 ");
        extras.put("city", "a-value-that-is-longer-than-32-bytes");
        loader.setExtras(extras);
        loader.loadAds();
        HostExample.waitFor(() -> listener.last() != null, 10000);
        print("native 51005", listener.last());
        req = host.service.lastAdRequest;
        System.out.println("request: utag=" + req.opt("utag") + " extra=" + req.opt("extra"));

        // A space with no ads.
        print("native empty", host.load(51010, "empty_n4"));

        // Video ads: NativeVideoAds with the ad's content.
        print("video", host.load(51011, "inapp_v1", "download_v2"));

        // A splash ad within 2 seconds (51007).
        HostExample.Host splash = new HostExample.Host("splash");
        host.bridge.invoke(51007, host.app, "inapp_s1", 2, splash);
        HostExample.waitFor(() -> splash.last() != null, 10000);
        print("splash", splash.last());
    }

    /** The code the listener got, then each ad's key and content, or the failure. */
    private static void print(String what, Object[] call) {
        if (call == null) {
            System.out.println(what + ": no answer");
            return;
        }
        Object result = call[1];
        ArrayList ads = result instanceof ArrayList ? (ArrayList) result : new ArrayList();
        if (result instanceof AdClickInfo) {
            ads.add(result);
        }
        if (ads.isEmpty()) {
            System.out.println(what + ": " + call[0] + " failed " + Arrays.toString(Arrays.copyOfRange(call, 1, call.length)));
        }
        for (Object ad : ads) {
            AdClickInfo info = ad instanceof NativeVideoAd ? ((NativeVideoAd) ad).getAdClickInfo() : (AdClickInfo) ad;
            System.out.println(what + ": " + call[0] + " " + ad.getClass().getSimpleName() + " key=" + info.getKey()
                    + " actionType=" + info.actionType + " content=" + info.extra);
        }
    }
}
