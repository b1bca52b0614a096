// Stand-in for the app's backend server (and for the OSS object store): a small working HTTP server
// on the JDK's com.sun.net.httpserver. It answers every HttpApi call (form POST under /api/, JSON
// {"code","msg","data"}) from the in-memory State, and stores files written with PUT <path> so that
// GET <path> returns them. Plain Java 8, no android.* classes.
package hzy.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> MSG = new HashMap<>();
    static {
        MSG.put("user/login", "登录成功");
        MSG.put("user/tixian", "提现申请已提交");
        MSG.put("user/updateBaseInfoDj", "提交成功");
        MSG.put("order/create", "创建订单成功");
    }

    private static HttpServer server;
    private static ExecutorService pool;
    private static int port;
    private static State state;

    private StubServer() {}

    /** Starts once on 127.0.0.1 (port 0 = a free port) with state fresh from the seed; returns the port. */
    public static synchronized int start(int wantedPort) {
        if (server != null) return port;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    public static String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** Drops all changes and uploads: the state as in seed.json. */
    public static void reset() {
        State s = State.load();
        synchronized (LOCK) { state = s; }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- test accessors

    /** The order as the API serves it (numbers as Double), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> order(String id) {
        synchronized (LOCK) {
            State.Order o = state.findOrder(id);
            return o == null ? null : GSON.fromJson(GSON.toJson(o), Map.class);
        }
    }

    /** Route points reported for the order (all its drivers), -1 for no such order. */
    public static int routePointCount(String orderId) {
        synchronized (LOCK) {
            State.Order o = state.findOrder(orderId);
            if (o == null) return -1;
            int n = 0;
            for (State.Driver d : o.orderDriverList) n += d.points.size();
            return n;
        }
    }

    /** The bytes last PUT at path ("/bucket/key" or "bucket/key"), or null. */
    public static byte[] upload(String path) {
        synchronized (LOCK) {
            return state.uploads.get(path.startsWith("/") ? path : "/" + path);
        }
    }

    public static double balance(int userId) {
        synchronized (LOCK) { return state.user(userId).balance; }
    }

    /** 1 listening for orders, 0 not. */
    public static int userStatus(int userId) {
        synchronized (LOCK) { return state.user(userId).status; }
    }

    /** For tests: 1 marks the user's profile as checked by the platform (locked), 0 not. */
    public static void setAuthentication(int userId, int value) {
        synchronized (LOCK) { state.user(userId).isAuthentication = value; }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // Any PUT is stored under its full path with no signature, bucket or Content-MD5
            // check; OSS rejects an unsigned write to a private bucket and answers 404
            // NoSuchBucket for an unknown bucket.
            if ("PUT".equals(method)) {
                synchronized (LOCK) { state.uploads.put(path, body); }
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            // GET serves only bytes PUT since the last reset, always as application/octet-stream,
            // and a miss gets a plain-text 404; OSS returns the Content-Type stored with the
            // object and an XML NoSuchKey error.
            if ("GET".equals(method)) {
                byte[] b;
                synchronized (LOCK) { b = state.uploads.get(path); }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/octet-stream", b);
                return;
            }
            // DELETE, HEAD and every other method fall through to the form API and get code 405 in
            // a JSON body, where OSS would delete or describe the object.
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(body, StandardCharsets.UTF_8), p);
            String token = ex.getRequestHeaders().getFirst("token");
            String host = ex.getRequestHeaders().getFirst("Host");
            String api = path.startsWith("/api/") ? path.substring(5) : "";
            Map<String, Object> resp = new LinkedHashMap<>();
            String json;
            synchronized (LOCK) {
                try {
                    if (!"POST".equals(method)) throw new State.ApiError(405, "只支持POST");
                    Object data = call(api, p, token, host != null ? "http://" + host + "/" : baseUrl());
                    resp.put("code", 0);
                    resp.put("msg", MSG.containsKey(api) ? MSG.get(api) : "操作成功");
                    resp.put("data", data);
                } catch (State.ApiError e) {
                    resp.put("code", e.code);
                    resp.put("msg", e.getMessage());
                }
                json = GSON.toJson(resp);
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"code\":500,\"msg\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object call(String api, Map<String, String> p, String token, String base) {
        State s = state;
        switch (api) {
            case "user/login": {
                State.User u = s.login(p.get("account"), p.get("password"));
                return withToken(u, u.token);
            }
            case "user/info": {
                State.User u = s.refresh(s.user(i(p, "userId")));
                return withToken(u, s.userByToken(token) == u ? token : null);
            }
            case "user/updateStatus":
                s.updateStatus(i(p, "userId"), i(p, "status"), l(p, "listenDuration"), l(p, "time")); return "";
            case "user/updateLocation":
                s.updateLocation(i(p, "userId"), d(p, "lat"), d(p, "lon"), p.get("province"), p.get("city"), p.get("county")); return "";
            case "user/updateBaseInfoDj":
                s.updateBaseInfo(i(p, "userId"), p.get("headIcon"), p.get("name"), p.get("address"), p.get("phone"),
                        p.get("cardFront"), p.get("cardBack"), p.get("driveCertificateMain"), p.get("driveCertificateVice")); return "";
            case "user/driverList":
                return s.driverList(s.userByToken(token), d(p, "lat"), d(p, "lon"), i(p, "pageNum"), i(p, "pageSize"));
            case "user/tixian":
                s.tixian(i(p, "userId"), req(p, "amount"), p.get("name"), p.get("account")); return "";
            case "user/billList":
                return s.billList(i(p, "userId"), i(p, "type"), i(p, "pageNum"), i(p, "pageSize"));
            case "comment/tongji":
                return s.commentTongji(s.needToken(token));
            case "comment/list":
                return s.commentList(i(p, "userId"), i(p, "pageNum"), i(p, "pageSize"));
            case "order/create":
                return s.createOrder(s.needToken(token), od(p, "startLat"), od(p, "startLon"), p.get("startAddr"),
                        p.get("startCity"), od(p, "endLat"), od(p, "endLon"), p.get("endAddr"), p.get("endCity"),
                        i(p, "type"), p.get("tel"), oi(p, "shopId"), i(p, "authorType"), p.get("name"), p.get("makeTime"));
            case "order/info":
                return s.orderInfo(req(p, "orderId"));
            case "order/list":
                return s.orderList(p.get("keyword"), i(p, "pageNum"), i(p, "type"), oi(p, "status"), i(p, "userId"),
                        i(p, "pageSize"), i(p, "requestType"));
            case "order/delete":
                s.deleteOrder(req(p, "orderId")); return "";
            case "order/updateStatus":
                s.updateOrderStatus(req(p, "orderId"), i(p, "status"), s.userByToken(token)); return "";
            case "order/wait":
                s.orderWait(req(p, "orderId"), i(p, "isWait"), i(p, "waitDuration"), s.userByToken(token)); return "";
            case "order/route":
                s.routeOrder(req(p, "orderId"), i(p, "userId"), d(p, "lat"), d(p, "lon"), i(p, "isStarting")); return "";
            case "order/record":
                s.recordOrder(req(p, "orderId"), p.get("url")); return "";
            case "order/yugu":
                return s.yugu(d(p, "startLat"), d(p, "startLon"), oi(p, "driverId"), s.userByToken(token));
            case "order/pushList":
                return s.pushList(i(p, "userId"), i(p, "pageNum"), i(p, "type"), i(p, "pageSize"));
            case "order/updatePushStatus":
                s.updatePushStatus(i(p, "orderPushId"), i(p, "status")); return "";
            case "common/xieyi":
                return s.xieyi(i(p, "type"), base);
            case "notify/simpleList":
                return s.simpleNotices();
            case "notify/list":
                return s.notifyList(i(p, "pageNum"), i(p, "pageSize"));
            default:
                throw new State.ApiError(404, "接口不存在");
        }
    }

    private static JsonObject withToken(State.User u, String token) {
        JsonObject j = GSON.toJsonTree(u).getAsJsonObject();
        if (token != null) j.addProperty("token", token);
        return j;
    }

    // ---------------------------------------------------------------- form fields

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new State.ApiError("缺少参数 " + k);
        return v;
    }

    private static int i(Map<String, String> p, String k) {
        try { return Integer.parseInt(req(p, k).trim()); } catch (NumberFormatException e) { throw new State.ApiError("参数错误 " + k); }
    }

    private static long l(Map<String, String> p, String k) {
        try { return Long.parseLong(req(p, k).trim()); } catch (NumberFormatException e) { throw new State.ApiError("参数错误 " + k); }
    }

    private static double d(Map<String, String> p, String k) {
        try { return Double.parseDouble(req(p, k).trim()); } catch (NumberFormatException e) { throw new State.ApiError("参数错误 " + k); }
    }

    private static Integer oi(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : i(p, k);
    }

    private static Double od(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : d(p, k);
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- bytes

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
