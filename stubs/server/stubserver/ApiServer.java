// Stand-in for the app's API server: a small in-memory HTTP server (JDK com.sun.net.httpserver + gson)
// that keeps users, sessions and balances (Store) and answers the VipResponse envelope {code, code_str,
// data} with data shaped by the app's own models. Areas register their endpoints here, one line each.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldevel.ard.hsfs.network.model.VipResponse;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final int PAGE_SIZE = 10;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    public final LotteryApi lotteries;
    public final VipApi vip; // markPaid(oid): a test's own payment confirmation
    public final OrderApi orders;
    FollowTaskApi follow; // set by FollowTaskApi.register: the follow tasks, which EarnApi serves too
    public final EarnApi earn;

    public ApiServer() {
        UserApi.register(this);
        PhoneApi.register(this);
        lotteries = LotteryApi.register(this);
        HomeApi.register(this);
        TaskApi.register(this);
        FollowTaskApi.register(this);
        earn = EarnApi.register(this);
        vip = VipApi.register(this);
        InviteApi.register(this);
        orders = OrderApi.register(this);
        WodeApi.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public Handler route(String path, Handler h) { return routes.put(path, h); }

    // Settings and look-ups for tests; the lock is the one every request runs under.
    public void setStartCash(long cash) { synchronized (store) { store.startCash = cash; } }

    public void setShareReward(long cash) { synchronized (store) { store.shareReward = cash; } }

    public void setP3lk(String appId) { synchronized (store) { store.p3lk = appId; } }

    public void setBindRequired(boolean required) { synchronized (store) { store.bindRequired = required; } }

    public void setUpdate(String stit, String ddd, String desc, String tit) {
        synchronized (store) { store.update = new String[]{stit, ddd, desc, tit}; }
    }

    public String smsCode(String phone) { return smsCode(phone, Store.BIND); }

    public String smsCode(String phone, String purpose) { synchronized (store) { return store.smsCodes.get(phone + "/" + purpose); } }

    public Store.User user(String uid) { synchronized (store) { return store.find(u -> u.uid().equals(uid)); } }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Handler h = path.startsWith("static/") ? ApiServer::staticFile : routes.get(path);
        Reply reply;
        if (h == null) {
            reply = new Reply("text/plain; charset=utf-8", "not found: " + path);
            reply.status = 404;
        } else {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (store) { reply = h.handle(new Req(this, ex, path, body)); }
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail(0, "server error: " + e);
            }
        }
        byte[] out = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (String c : reply.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** One request: query string and urlencoded form body merged, cookies, and the session's user. */
    public static class Req {
        public final ApiServer server;
        public final Store store;
        public final String path, method, ip, token;
        public final Map<String, String> params = new LinkedHashMap<>(), cookies = new HashMap<>();
        public final Store.User user; // from the `token` cookie, null without a session

        Req(ApiServer server, HttpExchange ex, String path, String body) {
            this.server = server;
            this.store = server.store;
            this.path = path;
            this.method = ex.getRequestMethod();
            this.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) parse(body);
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            token = cookies.get("token");
            user = token == null ? null : store.sessions.get(token);
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** The parameter's value, "" when absent. */
        public String param(String k) { return params.getOrDefault(k, ""); }

        public int intParam(String k, int def) {
            try { return Integer.parseInt(param(k).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    public static class Reply {
        public int status = 200;
        public final String type;
        public final byte[] body;
        public final List<String> cookies = new ArrayList<>();

        public Reply(String type, String body) { this(type, body.getBytes(StandardCharsets.UTF_8)); }

        public Reply(String type, byte[] body) { this.type = type; this.body = body; }

        /** Adds a Set-Cookie header, e.g. "token=abc; Path=/". */
        public Reply cookie(String c) { cookies.add(c); return this; }
    }

    public static Reply ok(Object data) { return ok(data, "success"); }

    public static Reply ok(Object data, String msg) { return envelope(1, msg, data); }

    public static Reply fail(int code, String msg) { return envelope(code, msg, null); }

    /** The answer of an auth_* endpoint called without a session. */
    public static Reply loginFirst() { return fail(-1, "please log in first"); }

    public static Reply envelope(int code, String msg, Object data) {
        VipResponse<Object> v = new VipResponse<>();
        v.code = code;
        v.code_str = msg;
        v.data = data;
        return new Reply("application/json; charset=utf-8", GSON.toJson(v));
    }

    public static Reply html(String html) { return new Reply("text/html; charset=utf-8", html); }

    /** static/<name>: a short page for .html, else a 64x64 PNG of one solid colour picked by the name. */
    static Reply staticFile(Req r) throws IOException {
        String name = r.path.substring("static/".length());
        if (name.endsWith(".html")) return html("<h3>" + name + "</h3>");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply("image/png", out.toByteArray());
    }

    /** Reshapes src (a map or object) into the app's model class: only the model's fields survive. */
    public static <T> T as(Class<T> type, Object src) { return GSON.fromJson(GSON.toJsonTree(src), type); }

    /** A PageModel-shaped page of rows for the request's 1-based `page` (echoed back as asked). */
    public static Map<String, Object> page(List<?> rows, Req r) { return page(rows, Math.max(1, r.intParam("page", 1)), PAGE_SIZE); }

    public static Map<String, Object> page(List<?> rows, int page, int size) {
        int from = (int) Math.min(rows.size(), (long) (page - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", page);
        m.put("totalPage", (rows.size() + size - 1) / size);
        m.put("pageSize", size);
        m.put("totalSize", rows.size());
        m.put("limit", size);
        m.put("items", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        return m;
    }

    /** Standalone: port from the first argument or -Dport (8080); settings from -DstartCash, -DshareReward,
     *  -Dp3lk, -DbindRequired. */
    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080));
        s.setStartCash(Long.getLong("startCash", s.store.startCash));
        s.setShareReward(Long.getLong("shareReward", s.store.shareReward));
        s.setP3lk(System.getProperty("p3lk", s.store.p3lk));
        s.setBindRequired(Boolean.getBoolean("bindRequired"));
        System.out.println("API server stand-in at " + s.baseUrl());
    }
}
