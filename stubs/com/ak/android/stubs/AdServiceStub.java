// A stand-in for the ad service, NOT the real service: a small HTTP server on loopback
// (127.0.0.1) that gives ad answers, the cloud switch answer, takes click/download/error reports
// and track calls, and serves the APK, video and page files its ads point at. start() points the
// SDK's ServerUrls addresses at it through the "ak.server" setting (read in UrlUtil.open).
package com.ak.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AdServiceStub {
    /** The next ad answers wait this long first (e.g. past a splash time limit). */
    public volatile long delayMs;
    /** The cloud answer: ad 1 allowed, 0 forbidden; landingpage 1/0. */
    public volatile int cloudAd = 1;
    public volatile int cloudLandingPage = 1;
    /** When true the cloud address answers HTTP 500. */
    public volatile boolean cloudFail;
    /** The last ad request's JSON body. */
    public volatile JSONObject lastAdRequest;
    /** APK bodies go out 1 KB at a time, each waiting this long (a slow download). */
    public volatile long apkSlowMs;

    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger counter = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;

    public static AdServiceStub start() throws IOException {
        final AdServiceStub stub = new AdServiceStub();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AdServiceStub");
                t.setDaemon(true);
                return t;
            }
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    stub.dispatch(ex);
                } catch (Exception e) {
                    stub.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
        stub.server.start();
        System.setProperty("ak.server", stub.base());
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("ak.server");
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The reports and track calls so far, one line each, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    private void dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/adsdk")) {
            JSONObject req = new JSONObject(body(ex));
            lastAdRequest = req;
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            JSONArray spaces = new JSONArray(req.optString("spaces", "[]"));
            JSONArray ads = new JSONArray();
            for (int i = 0; i < spaces.length(); i++) {
                if (!spaces.getString(i).startsWith("empty")) {
                    ads.put(ad(spaces.getString(i), req.optInt("adtype")));
                }
            }
            json(ex, new JSONObject().put("errno", 0).put("ads", ads));
        } else if (path.isEmpty() || path.equals("/")) {
            // The cloud request's body is read and ignored, so the answer depends only on
            // cloudFail, cloudAd and cloudLandingPage and never on what the SDK sends.
            body(ex);
            if (cloudFail) {
                send(ex, 500, "text/plain", "cloud failed".getBytes("UTF-8"));
            } else {
                json(ex, new JSONObject().put("ad", cloudAd).put("landingpage", cloudLandingPage));
            }
        } else if (path.equals("/error") || path.equals("/t")) {
            JSONObject r = new JSONObject(body(ex));
            if (path.equals("/error")) {
                record("error " + r.optInt("code") + " msg=" + r.optString("msg"));
            } else {
                record((query.contains("datatype=1") ? "download " : "click ") + r.optInt("code")
                        + " key=" + r.optString("key"));
            }
            json(ex, new JSONObject().put("errno", 0));
        } else if (path.startsWith("/track/")) {
            record("track " + path);
            send(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
            byte[] b = apk(name);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, b.length);
            // The sleep also comes after the last chunk, so a body of n started kilobytes takes
            // about n times apkSlowMs before the stream closes.
            for (int i = 0; i < b.length; i += 1024) {
                ex.getResponseBody().write(b, i, Math.min(1024, b.length - i));
                ex.getResponseBody().flush();
                Thread.sleep(apkSlowMs);
            }
            ex.getResponseBody().close();
        } else if (path.startsWith("/video/") && name.endsWith(".mp4")) {
            byte[] b = new byte[2048];
            byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
            for (int i = 0; i < b.length; i++) {
                // The video body is 2048 bytes: the fixed head, then filler that depends only on
                // the index and the name's length, so a player gets no playable picture from it.
                b[i] = i < head.length ? head[i] : (byte) (i * 7 + name.length());
            }
            send(ex, 200, "video/mp4", b);
        } else if (path.startsWith("/page/") && name.endsWith(".html")) {
            String html = "<html><head><title>" + name + "</title></head><body><h1>" + name
                    + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
        }
    }

    /** One ad for the space, its kind from the space id's prefix. */
    private JSONObject ad(String space, int adtype) throws JSONException {
        String key = space + "_" + counter.incrementAndGet();
        String page = base() + "/page/" + space + ".html";
        JSONObject params = new JSONObject();
        JSONObject action = new JSONObject().put("params", params);
        JSONObject apk = new JSONObject();
        int actionType = -1;
        if (space.startsWith("inapp")) {
            actionType = 0;
            params.put("path", page);
        } else if (space.startsWith("browser")) {
            actionType = 2;
            params.put("path", page).put("browser_pkg", "com.example.browser");
        } else if (space.startsWith("download")) {
            actionType = 1;
            String url = base() + "/apk/" + space + ".apk";
            String pkg = "com.example." + space;
            action.put("downloadUrl", url).put("packageName", pkg).put("appName", "App " + space);
            apk.put("downloadUrl", url).put("packageName", pkg).put("extraJson", new JSONObject().put("pkg", pkg));
        }
        JSONObject extra = new JSONObject().put("title", "Title " + space).put("desc", "Ad " + space);
        if (adtype == 2) {
            extra.put("video", base() + "/video/" + space + ".mp4");
        }
        return new JSONObject().put("key", key).put("actionType", actionType).put("action", action)
                .put("apkInfo", apk).put("landing", new JSONObject().put("url", page))
                .put("trackUrls", new JSONArray().put(base() + "/track/" + key)).put("extra", extra);
    }

    /** A small zip (the APK format) whose bytes depend only on the name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buf);
        zip.setLevel(0);
        // The classes.dex entry is filler bytes and the manifest is plain text, so the zip can be
        // downloaded and compared but not installed as a real APK could be.
        byte[] dex = new byte[4096];
        for (int i = 0; i < dex.length; i++) {
            dex[i] = (byte) (i * 31 + name.length());
        }
        ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
        manifest.setTime(0);
        zip.putNextEntry(manifest);
        zip.write(("<manifest package=\"" + name + "\"/>").getBytes("UTF-8"));
        ZipEntry classes = new ZipEntry("classes.dex");
        classes.setTime(0);
        zip.putNextEntry(classes);
        zip.write(dex);
        zip.close();
        return buf.toByteArray();
    }

    private void record(String line) {
        reports.add(line);
        System.out.println("[AdServiceStub] " + line);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), "UTF-8");
    }

    private void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }

    private void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
