// Replacement for the app's HTTP API, written from ApiService.kt and the beans; keeps its state in memory.
// ApiServer: JDK HttpServer on 127.0.0.1, routing under /v2/, request parsing (query, multipart, urlencoded, JSON),
// the {"code","data","message"} envelope, token auth, /upload/uploadPicture + /files/, and WeChat's /sns/ endpoints.
package com.taltero.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ApiServer {

    /** The server's whole state; tests may read it (lock on it when reading while requests run). */
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Object[]> patternRoutes = new ArrayList<>(); // {method, prefix, handler}
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from /seed.json on the classpath or stubs/server/seed.json. */
    public static ApiServer start(int port) { return start(port, null); }

    /** Same, with an explicit seed file path. */
    public static ApiServer start(int port, String seedPath) {
        try { return new ApiServer(port, seedPath); } catch (IOException e) { throw new RuntimeException(e); }
    }

    private ApiServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort(), Store.readSeed(seedPath));
        Views views = new Views(store);
        new AccountApi(store, views).register(this);
        new ContentApi(store, views).register(this);
        new InteractApi(store, views).register(this);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-api"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/v2/" */
    public String baseUrl() { return store.host + "/v2/"; }

    /** "http://127.0.0.1:PORT" (root for /upload/, /files/ and WeChat's /sns/). */
    public String hostUrl() { return store.host; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    interface Handler { Object run(Req r) throws Exception; }

    void get(String path, Handler h) { routes.put("GET " + path, h); }

    void post(String path, Handler h) { routes.put("POST " + path, h); }

    void put(String path, Handler h) { routes.put("PUT " + path, h); }

    /** A route whose path is prefix + one variable segment, e.g. "app/video/work/" + {wordCode}. */
    void pattern(String method, String prefix, Handler h) { patternRoutes.add(new Object[]{method, prefix, h}); }

    /** A refused request: HTTP 200 with code != 200 and a message the app shows; http 401 for auth. */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, code;
        ApiException(int http, int code, String message) { super(message); this.http = http; this.code = code; }
    }

    static ApiException refuse(String msg) { return new ApiException(200, 500, msg); }

    static ApiException notFound(String msg) { return new ApiException(200, 404, msg); }

    static ApiException badParam(String msg) { return new ApiException(200, 400, msg); }

    static ApiException unauthorized(String msg) { return new ApiException(401, 401, msg); }

    /** A handler result with its own code/message (e.g. 10004 unbound account). */
    static final class Answer {
        final int code; final Object data; final String message;
        Answer(int code, Object data, String message) { this.code = code; this.data = data; this.message = message; }
    }

    /** One parsed request. Form fields come from multipart, urlencoded or JSON bodies, by their exact names. */
    static final class Req {
        String method, path, pathVar, token = "";
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Store.UploadedFile> files = new LinkedHashMap<>();
        Store.User user;

        /** Body field, else query parameter, else null. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String s(String name, String def) { String v = p(name); return v == null ? def : v; }

        int i(String name, int def) {
            String v = p(name);
            if (v == null || v.trim().isEmpty() || v.equals("null")) return def;
            try { return (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw badParam("参数错误：" + name); }
        }

        int required(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty() || v.equals("null")) throw badParam("缺少参数：" + name);
            return i(name, 0);
        }

        float f(String name, float def) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) return def;
            try { return Float.parseFloat(v.trim()); } catch (NumberFormatException e) { throw badParam("参数错误：" + name); }
        }

        Store.User me() {
            if (user == null) throw unauthorized("请先登录");
            return user;
        }

        int page() { return Math.max(1, i("page", 1)); }

        int num() { int n = i("num", 10); return n <= 0 ? 10 : n; }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            // Only these two WeChat paths are served; WeChat's token refresh and token check
            // endpoints get the 404 envelope on the next lines, so the refresh_token handed out
            // below cannot be used.
            if (path.equals("/sns/oauth2/access_token") || path.equals("/sns/userinfo")) { wechat(ex, path); return; }
            boolean upload = path.equals("/upload/uploadPicture");
            if (!upload && !path.startsWith("/v2/")) { send(ex, 404, envelope(404, null, "接口不存在")); return; }
            Req r = parse(ex, upload ? "upload/uploadPicture" : path.substring(4));
            Object out;
            int status = 200;
            try {
                synchronized (store) {
                    r.user = store.userByToken(r.token);
                    if (!r.token.isEmpty() && r.user == null) throw unauthorized("登录已失效，请重新登录");
                    Handler h = upload && method.equals("POST") ? this::upload : find(method, r);
                    if (h == null) throw new ApiException(404, 404, "接口不存在");
                    Object data = h.run(r);
                    out = data instanceof Answer ? envelope(((Answer) data).code, ((Answer) data).data, ((Answer) data).message)
                            : envelope(200, data, "success");
                }
            } catch (ApiException e) {
                status = e.http;
                out = envelope(e.code, null, e.getMessage());
            }
            send(ex, status, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, null, "服务器开小差了，请稍后再试"));
        } finally {
            ex.close();
        }
    }

    private Handler find(String method, Req r) {
        Handler h = routes.get(method + " " + r.path);
        if (h != null) return h;
        for (Object[] p : patternRoutes) {
            String prefix = (String) p[1];
            if (p[0].equals(method) && r.path.startsWith(prefix) && r.path.length() > prefix.length()
                    && r.path.indexOf('/', prefix.length()) < 0) {
                r.pathVar = decode(r.path.substring(prefix.length()));
                return (Handler) p[2];
            }
        }
        return null;
    }

    static Map<String, Object> envelope(int code, Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("data", data);
        m.put("message", message);
        return m;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---------------------------------------------------------------- parsing

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = path;
        String tok = ex.getRequestHeaders().getFirst("token");
        r.token = tok == null ? "" : tok.trim();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = Store.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (lower.startsWith("multipart/")) parseMultipart(body, type, r);
        else if (lower.contains("json")) parseJson(new String(body, StandardCharsets.UTF_8), r.form);
        else if (lower.contains("x-www-form-urlencoded")) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) parseJson(s, r.form);
            else if (s.contains("=")) parseUrlEncoded(s, r.form);
        }
        return r;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException | IllegalArgumentException e) { return s; }
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    private static void parseJson(String s, Map<String, String> into) {
        try {
            JsonElement e = new JsonParser().parse(s);
            if (!e.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                JsonElement v = en.getValue();
                into.put(en.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException ignored) {
            // not JSON after all
        }
    }

    /** multipart/form-data: plain fields go to form (exact part names), file parts to files. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) { pos = next; continue; }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = null, filename = null, ctype = null;
            for (String h : headers.split("\r\n")) {
                String hl = h.toLowerCase(Locale.ROOT);
                if (hl.startsWith("content-disposition:")) {
                    name = dispositionParam(h, "name");
                    filename = dispositionParam(h, "filename");
                } else if (hl.startsWith("content-type:")) {
                    ctype = h.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Store.UploadedFile f = new Store.UploadedFile();
                    f.name = filename;
                    f.contentType = ctype == null ? "application/octet-stream" : ctype;
                    f.data = content;
                    r.files.put(name, f);
                } else {
                    r.form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String dispositionParam(String header, String key) {
        String h = header;
        int i = 0;
        while (true) {
            int at = h.indexOf(key + "=\"", i);
            if (at < 0) return null;
            boolean boundaryOk = at > 0 && (h.charAt(at - 1) == ' ' || h.charAt(at - 1) == ';');
            int from = at + key.length() + 2;
            int to = h.indexOf('"', from);
            if (to < 0) return null;
            if (boundaryOk) return h.substring(from, to).replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
            i = to;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- upload, files, WeChat

    /** POST /upload/uploadPicture (multipart, part "uploadFile"): keeps the file, answers its URL. */
    private Object upload(Req r) {
        if (r.files.isEmpty()) throw refuse("请选择要上传的图片");
        Store.UploadedFile f = r.files.containsKey("uploadFile") ? r.files.get("uploadFile") : r.files.values().iterator().next();
        if (f.data.length == 0) throw refuse("图片内容为空");
        String ext = "";
        int dot = f.name.lastIndexOf('.');
        if (dot >= 0 && f.name.length() - dot <= 6) ext = f.name.substring(dot).toLowerCase(Locale.ROOT);
        Store.UploadedFile kept = new Store.UploadedFile();
        kept.name = store.newFileName(ext);
        kept.contentType = f.contentType;
        kept.data = f.data;
        store.files.put(kept.name, kept);
        return store.host + "/files/" + kept.name;
    }

    /** GET /files/NAME: an uploaded file; /files/img/NAME.png: a generated placeholder image for seed pictures. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = decode(name);
        Store.UploadedFile f;
        synchronized (store) { f = store.files.get(name); }
        if (f != null) { sendBytes(ex, 200, f.contentType, f.data); return; }
        if (name.startsWith("img/")) { sendBytes(ex, 200, "image/png", placeholder(name)); return; }
        sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] placeholder(String name) throws IOException {
        int h = name.hashCode();
        boolean tall = name.contains("poster") || name.contains("vertical");
        BufferedImage img = new BufferedImage(tall ? 90 : 160, tall ? 130 : 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((h & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, ((x / 10 + y / 10) % 2 == 0 ? c : c.darker()).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** WeChat's token and userinfo endpoints (raw JSON, no envelope). The code is taken as the account's openid. */
    private void wechat(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), q);
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (store) {
            // WeChat also requires appid, secret and grant_type on this call; here only code is
            // read, and every other parameter is ignored.
            if (path.endsWith("access_token")) {
                String code = q.get("code");
                if (code == null || code.isEmpty()) {
                    out.put("errcode", 40029);
                    out.put("errmsg", "invalid code");
                } else {
                    // WeChat refuses a code that was already exchanged, but here each call with
                    // the same code succeeds and gives a new token, e.g. two calls with code "abc"
                    // give two different tokens that both map to openid "abc".
                    String token = "wxat-" + store.sixDigits() + "-" + Integer.toHexString(code.hashCode());
                    store.wxAccessTokens.put(token, code);
                    out.put("access_token", token);
                    // WeChat's access token expires after the 7200 seconds announced here, but
                    // nothing in this code checks a token's age, so a token stays valid in
                    // wxAccessTokens for as long as the server runs.
                    out.put("expires_in", 7200);
                    out.put("refresh_token", "wxrt-" + Integer.toHexString(token.hashCode()));
                    out.put("openid", code);
                    out.put("scope", "snsapi_userinfo");
                    out.put("unionid", "union-" + code);
                }
            } else {
                // WeChat's userinfo call also takes an openid that must match the token; here that
                // parameter is ignored and the openid comes only from the token, so a known token
                // always answers.
                String openid = store.wxAccessTokens.get(q.get("access_token"));
                if (openid == null) {
                    out.put("errcode", 40001);
                    out.put("errmsg", "invalid credential, access_token is invalid or not latest");
                } else {
                    Store.User bound = null;
                    for (Store.User u : store.users.values()) if (u.wxOpenId.equals(openid)) bound = u;
                    out.put("openid", openid);
                    out.put("nickname", bound != null ? bound.nickName : "微信用户");
                    // WeChat reports sex as 1 or 2, with 0 for unknown; the account's own sex
                    // value 0 or 1 is shifted to 1 or 2, and an openid bound to no user gives 0.
                    out.put("sex", bound != null ? bound.sex + 1 : 0);
                    out.put("province", "");
                    out.put("city", "");
                    out.put("country", "CN");
                    out.put("headimgurl", bound != null ? bound.imageUrl : store.host + "/files/img/wx_avatar.png");
                    out.put("privilege", new ArrayList<>());
                    out.put("unionid", "union-" + openid);
                }
            }
        }
        send(ex, 200, out);
    }
}
