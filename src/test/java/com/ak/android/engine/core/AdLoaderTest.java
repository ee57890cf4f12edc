/*
 * Robolectric tests of the ad loaders that bridge codes create (51005/51010 native, 51008/51011
 * video, 51006/51007 splash), run against AdServiceStub, a local HTTP server whose answer fields
 * the tests set and whose lastAdRequest they read. Every loader reports to host, which appends one
 * array per callback to got. Tests wait on got with waitFor, which keeps running the main looper
 * so posted callbacks are delivered. setUp starts a new server and puts the cloud switch in a
 * known state before any load, and tearDown stops the server.
 */
package com.ak.android.engine.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ak.android.base.app.AppContext;
import com.ak.android.bridge.Bridge;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.cloud.CloudController;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.ak.android.stubs.AdServiceStub;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Bridge bridge = new Bridge();
    final CloudController cloud = CloudController.getInstance();
    /**
     * A synchronized Vector, so adds from callbacks and the test's reads of got do not interleave.
     */
    final List<Object[]> got = new Vector<Object[]>();
    final DynamicObject host = new DynamicObject() {
        public Object invoke(int code, Object... p) {
            // With (40003, "ad empty") this records [code, 40003, "ad empty"]; with a single
            // argument the middle slot is null, and with none p[-1] throws.
            got.add(new Object[]{code, p.length > 1 ? p[0] : null, p[p.length - 1]});
            return null;
        }

        public String getTag() {
            return "host";
        }
    };
    AdServiceStub service;

    /** Each test starts with the cloud switch off, nothing confirmed and the stand-in allowing ads. */
    @Before
    public void setUp() throws Exception {
        service = AdServiceStub.start();
        // Only the first test in the JVM finds no context. That test waits until an upload is
        // recorded and the cloud state has left 1, so the work started by init cannot overwrite
        // the state set below; later tests skip the wait.
        boolean first = SDKProxy.getSdkProxy().getContext() == null;
        bridge.invoke(51001, app);
        AppContext.init(app);
        assertTrue(!first || waitFor(() -> !ChannelConfig.isUploadDue() && cloud.state != 1, 5000));
        service.cloudAd = 0;
        cloud.state = 0;
        // Runs one confirm against an answer that forbids ads and waits until state reads 2; state
        // then goes back to 0 and ads are allowed again.
        cloud.confirm();
        assertTrue(waitFor(() -> cloud.state == 2, 5000));
        cloud.state = 0;
        service.cloudAd = 1;
    }

    @After
    public void tearDown() {
        service.stop();
    }

    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 20 ms until the deadline, running the main looper each round so callbacks
        // posted to it run. It returns false when the deadline passes; for example, 500 ms allows
        // about 25 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    Object[] load(AdLoader loader) throws InterruptedException {
        got.clear();
        // Waits up to 5 s for the first callback and returns it; any later callbacks stay in got.
        loader.loadAds();
        assertTrue(waitFor(() -> !got.isEmpty(), 5000));
        return got.get(0);
    }

    @Test
    public void nativeLoadersSendTheRequestAndGiveTheAds() throws Exception {
        bridge.invoke(51002, false, true);
        Object[] r = load((AdLoader) bridge.invoke(51005, app, "inapp_a", host));
        assertEquals(52001, r[0]);
        // Ad keys are the space id, "_" and the server's counter, so they start with "inapp_a_".
        assertTrue(((AdClickInfo) ((ArrayList) r[2]).get(0)).getKey().startsWith("inapp_a_"));
        // The body the server last received: protocol version 2, adtype 1 for native, istest 1
        // after the flags set above, spaces as a JSON string, and no utag when there are no key
        // words.
        JSONObject req = service.lastAdRequest;
        assertEquals(2, req.getInt("pver"));
        assertEquals(1, req.getInt("adtype"));
        assertEquals(1, req.getInt("istest"));
        assertEquals(1, req.getInt("os"));
        assertEquals("[\"inapp_a\"]", req.getString("spaces"));
        assertEquals(ChannelConfig.getSdkVersion(), req.getString("sdkv"));
        assertFalse(req.has("utag"));
        // Multi-space loaders take a list of Object[] whose first element is the space id, and one
        // ad comes back per space.
        ArrayList spaces = new ArrayList(Arrays.asList(new Object[]{"inapp_b"}, new Object[]{"browser_c"}));
        r = load((AdLoader) bridge.invoke(51010, app, host, spaces));
        assertEquals(2, ((ArrayList) r[2]).size());
    }

    @Test
    public void videoLoadersGiveNativeVideoAds() throws Exception {
        Object[] r = load((AdLoader) bridge.invoke(51008, app, "inapp_v", host));
        NativeVideoAd ad = (NativeVideoAd) ((ArrayList) r[2]).get(0);
        // The server adds a video URL only when adtype is 2, and that URL ends in the space id
        // plus ".mp4".
        assertTrue(ad.getContent().getString("video").endsWith("/video/inapp_v.mp4"));
        // "x" still gets an ad, since the server only skips spaces whose ids start with "empty".
        r = load((AdLoader) bridge.invoke(51011, app, host, new ArrayList(Arrays.asList(new Object[]{"inapp_w"}, new Object[]{"x"}))));
        assertEquals(2, ((ArrayList) r[2]).size());
        assertEquals(2, service.lastAdRequest.getInt("adtype"));
    }

    @Test
    public void splashGivesTheAdOrAFailure() throws Exception {
        // 51006 answers 52011 with the AdClickInfo as its only argument. 51007 also takes a time
        // limit, and its failures arrive as 52012 with a code and a message.
        bridge.invoke(51006, app, "inapp_s", host);
        assertTrue(waitFor(() -> !got.isEmpty(), 5000));
        assertEquals(52011, got.get(0)[0]);
        assertTrue(got.get(0)[2] instanceof AdClickInfo);
        got.clear();
        bridge.invoke(51007, app, "empty_s", 3, host);
        assertTrue(waitFor(() -> !got.isEmpty(), 5000));
        assertArrayEquals(new Object[]{52012, 40003, "ad empty"}, got.get(0));
        got.clear();
        // The server now holds ad answers for 3 s, so advancing the looper clock 2 s reaches the
        // limit of 2 first and gives the timeout failure.
        service.delayMs = 3000;
        bridge.invoke(51007, app, "inapp_t", 2, host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new Object[]{52012, 40004, "timeout"}, got.get(0));
    }

    @Test
    public void emptyAnswerFailsAndDestroyStopsCallbacks() throws Exception {
        assertArrayEquals(new Object[]{52002, 40003, "ad empty"}, load((AdLoader) bridge.invoke(51005, app, "empty_e", host)));
        AdLoader loader = (AdLoader) bridge.invoke(51005, app, "inapp_d", host);
        got.clear();
        loader.loadAds();
        // destroy right after loadAds: the request still reaches the server, but no callback
        // arrives within 1.5 s.
        loader.destroy();
        assertFalse(waitFor(() -> !got.isEmpty(), 1500));
        assertEquals("[\"inapp_d\"]", service.lastAdRequest.getString("spaces"));
    }

    @Test
    public void cloudConfirmAllowsForbidsFailsOrKeepsLoadsWaiting() throws Exception {
        // setUp left state 0, so this load triggers a confirm that forbids ads and fails with
        // 20002. The next load still gets 20002 although the server allows ads again: the
        // forbidding answer is kept until state is reset.
        service.cloudAd = 0;
        assertArrayEquals(new Object[]{52002, 20002, "no ad"}, load((AdLoader) bridge.invoke(51005, app, "inapp_f", host)));
        service.cloudAd = 1;
        assertEquals(20002, load((AdLoader) bridge.invoke(51005, app, "inapp_f", host))[1]);
        cloud.state = 0;
        // State 0 with the cloud address answering 500 gives 20001 instead.
        service.cloudFail = true;
        assertArrayEquals(new Object[]{52002, 20001, "no ad"}, load((AdLoader) bridge.invoke(51005, app, "inapp_g", host)));
        service.cloudFail = false;
        // With state 1 the load stays waiting. Setting 3 lets both the waiting load and a new one
        // through, hence two 52001 callbacks.
        cloud.state = 1;
        got.clear();
        ((AdLoader) bridge.invoke(51005, app, "inapp_h", host)).loadAds();
        assertFalse(waitFor(() -> !got.isEmpty(), 500));
        cloud.state = 3;
        ((AdLoader) bridge.invoke(51005, app, "inapp_i", host)).loadAds();
        assertTrue(waitFor(() -> got.size() == 2, 5000));
        assertEquals(52001, got.get(0)[0]);
        assertEquals(52001, got.get(1)[0]);
    }

    @Test
    public void keyWordsAndExtrasAreFilteredAndLeftOutPast20() throws Exception {
        AdLoader loader = (AdLoader) bridge.invoke(51005, app, "inapp_k", host);
        String max = "12345678901234567890123456789012", tooLong = max + "3";
        LinkedHashSet words = new LinkedHashSet(Arrays.asList(" a b\t", tooLong, " ", max));
        HashMap extras = new HashMap();
        extras.put(" k ", "v 1");
        extras.put("long", tooLong);
        extras.put(" ", "x");
        extras.put("m", max);
        String utag = "ab_" + max;
        for (int i = 0; i < 16; i++) {
            words.add("w" + i);
            extras.put("k" + i, "v");
            utag += "_w" + i;
        }
        // Of 20 words, whitespace inside each is removed (" a b\t" becomes "ab") and the blank and
        // over-32 ones are dropped, leaving 18 joined in order by "_" into utag. The 20 extras
        // likewise become "k"="v1", lose the blank key and the over-long value, and leave 18.
        loader.setKeyWords(words);
        loader.setExtras(extras);
        load(loader);
        JSONObject extra = service.lastAdRequest.getJSONObject("extra");
        assertEquals(utag, service.lastAdRequest.getString("utag"));
        assertEquals(18, extra.length());
        assertEquals("v1", extra.getString("k"));
        assertEquals(max, extra.getString("m"));
        // A 21st word and a 21st extra make the request leave out utag and extra altogether.
        words.add("w16");
        extras.put("k16", "v");
        load(loader);
        assertFalse(service.lastAdRequest.has("utag") || service.lastAdRequest.has("extra"));
    }
}
