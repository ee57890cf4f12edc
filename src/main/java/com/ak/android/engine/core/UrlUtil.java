package com.ak.android.engine.core;

import com.ak.android.engine.config.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Address helpers, and the one place where the SDK opens its connections. The setting
 * {@link #SERVER_KEY} (a system property such as http://127.0.0.1:8080) takes the place of the
 * scheme and host of the ServerUrls addresses; other addresses are opened as they are.
 */
public final class UrlUtil {
    public static final String SERVER_KEY = "ak.server";
    private static final String[] SDK_URLS = {ServerUrls.SDK_CLOUD_URL, ServerUrls.AD_SHOW_URL,
            ServerUrls.ERROR_REPORT_URL, ServerUrls.CLICK_TRACK_URL, ServerUrls.DOWNLOAD_TRACK_URL};

    public static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    public static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        String server = System.getProperty(SERVER_KEY, "");
        String host = URI.create(url).getHost();
        for (String sdkUrl : SDK_URLS) {
            if (!server.isEmpty() && host != null && host.equals(URI.create(sdkUrl).getHost())) {
                url = server + url.substring(url.indexOf(host) + host.length());
                break;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        return conn;
    }

    /** GET, or POST of body when it is not null; the answer's text, or IOException past HTTP 399. */
    public static String request(String url, String body, int timeoutMs) throws IOException {
        HttpURLConnection conn = open(url, timeoutMs);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
