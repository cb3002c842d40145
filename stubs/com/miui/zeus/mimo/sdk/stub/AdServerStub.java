/*
 * Stand-in for the ad server and the hosts behind the ads' URLs (the real ones are not to be had
 * here). A JDK HttpServer on loopback:
 *   POST /api/ad    the SDK's ad request: decodes the form's clientInfo (Base64, as the NativeUtils
 *                   stand-in encodes it), reads tagId and adsCount of its first impRequest (or the
 *                   upId field) and answers {status, code, message, adInfos, extraInfo} with up to
 *                   adsCount ads that the ads file holds for that upId, each request of an upId
 *                   starting one ad further in its list (a banner's refresh gets the next ad);
 *                   an unknown upId gets no ads;
 *                   an upId listed under "errors" gets status -1 with that code and message; a
 *                   request without a readable upId gets HTTP 400 with status -1, code 400.
 *   GET /media/F    file F of the media folder (images, videos, landing pages, APKs); 404 if absent.
 *   POST /collect   an analytics action (JSON), recorded with its body.
 *   any other GET   a monitor hit: recorded, answered 200 with no body.
 * Every request is recorded as "METHOD /path?query" (POST /collect: followed by " " and the body;
 * POST /api/ad: followed by an entry "clientInfo " and the decoded clientInfo).
 * The ads file ({"extraInfo": {...}, "ads": {upId: [ad, ...]}, "errors": {upId: {code, message}}})
 * is read on each request; "{BASE}" in it becomes this server's http://127.0.0.1:port.
 */
package com.miui.zeus.mimo.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServerStub {
    private static final String BASE_PLACEHOLDER = "{BASE}";

    private final File mAdsFile;
    private final File mMediaDir;
    private final List<String> mHits = new ArrayList<>();
    private final Map<String, Integer> mRequests = new HashMap<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public AdServerStub(File adsJson, File mediaDir) {
        mAdsFile = adsJson;
        mMediaDir = mediaDir;
    }

    /**
     * Starts on a free loopback port and returns it.
     */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AdServerStub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public String getUrl(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * The requests received so far, oldest first.
     */
    public List<String> hits() {
        synchronized (mHits) {
            return new ArrayList<>(mHits);
        }
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String line = method + " " + path + (query == null ? "" : "?" + query);
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(method) && "/collect".equals(path)) {
                line += " " + new String(body, StandardCharsets.UTF_8);
            }
            synchronized (mHits) {
                mHits.add(line);
            }
            if ("POST".equals(method) && "/api/ad".equals(path)) {
                answerAdRequest(exchange, new String(body, StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/media/")) {
                File file = new File(mMediaDir, path.substring("/media/".length()));
                boolean inside = file.getCanonicalPath().startsWith(mMediaDir.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else {
                send(exchange, 200, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answerAdRequest(HttpExchange exchange, String form) throws Exception {
        Map<String, String> params = parseForm(form);
        String upId = params.get("upId");
        int count = 1;
        try {
            String clientInfo = new String(Base64.getDecoder().decode(params.get("clientInfo")), StandardCharsets.UTF_8);
            synchronized (mHits) {
                mHits.add("clientInfo " + clientInfo);
            }
            JSONObject imp = new JSONObject(clientInfo).getJSONArray("impRequests").getJSONObject(0);
            upId = imp.optString("tagId", upId);
            count = imp.optInt("adsCount", count);
        } catch (Exception e) {
            upId = null;
        }
        JSONObject answer = new JSONObject();
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (upId == null || upId.isEmpty()) {
            answer.put("status", -1).put("code", 400).put("message", "bad request: no readable clientInfo/upId");
            send(exchange, 400, answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        String text = new String(Files.readAllBytes(mAdsFile.toPath()), StandardCharsets.UTF_8);
        JSONObject file = new JSONObject(text.replace(BASE_PLACEHOLDER, base));
        JSONObject error = file.optJSONObject("errors") == null ? null : file.optJSONObject("errors").optJSONObject(upId);
        if (error != null) {
            answer.put("status", -1).put("code", error.optInt("code")).put("message", error.optString("message"));
        } else {
            JSONArray ads = file.optJSONObject("ads") == null ? null : file.optJSONObject("ads").optJSONArray(upId);
            JSONArray served = new JSONArray();
            int first;
            synchronized (mRequests) {
                first = mRequests.merge(upId, 1, Integer::sum) - 1;
            }
            for (int i = 0; ads != null && i < ads.length() && served.length() < count; i++) {
                JSONObject ad = ads.getJSONObject((first + i) % ads.length());
                if (!ad.has("upId")) {
                    ad.put("upId", upId);
                }
                served.put(ad);
            }
            answer.put("status", 0).put("code", 0).put("message", served.length() > 0 ? "ok" : "no ad")
                    .put("adInfos", served).put("extraInfo", file.optJSONObject("extraInfo"));
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
