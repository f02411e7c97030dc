/*
 * Stand-in for the app's backend servers (api.example, cdn.example, ...): not part of the app.
 * The JVM reaches it through its HTTP proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port()), so each request line carries the
 * absolute URL; it routes by Host header + path and computes its answers from the request.
 * It also listens on 127.0.0.1 at the billing port, where the JVM's hosts file sends the billing host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final String API = "api.example:8400/lmwc-api/";
    public static final String RES = "cdn.example/lmwc-res/";
    public static final String PAY = "trade.paysdk.example:5000/v1/";
    /** The game API server (the apiService of the game shell's platform parameters). */
    public static final String GAME = "203.0.113.10:8787/mxly-province-api/";

    /** A request received: method, absolute url (with query), body. */
    public static class Request {
        public final String method, url, body;
        Request(String method, String url, String body) { this.method = method; this.url = url; this.body = body; }
        public String toString() { return method + " " + url + (body.isEmpty() ? "" : " " + body); }
    }

    /** An answer: status, content type, bytes. */
    public static class Reply {
        final int status; final String type; final byte[] body;
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Reply json(JsonObject json) { return new Reply(200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8)); }
    }

    // what valid-startup answers: image path under IMAGE_SERVER, absolute video url, times in millis (-1: none)
    public volatile String imageUrl = "img/welcome.png";
    public volatile String startVideoUrl = "";
    public volatile String startVideoSwitch = "Y";
    public volatile long imageStart = System.currentTimeMillis() - 3600_000L, imageEnd = imageStart + 7200_000L;
    public volatile long videoStart = -1, videoEnd = -1;
    // what check-apk-upgrade compares against
    public volatile String appCode = null; // null: every appCode is known
    public volatile int latestVersionCode = 0;
    public volatile String latestVersionName = "0";
    public volatile String updateStrategy = "advise";
    public volatile int updateCode = 10002;
    public volatile String description = "Fixes;Improvements";
    public volatile String lastToken;
    // billing orders by id; their status stays "new": only a test may set it "paid"
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    private final Map<String, Function<Request, Reply>> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server, billing;
    private ExecutorService executor;

    public StandInServer() {
        route(API + "isg/token", r -> {
            lastToken = "tok-" + requests.size() + "-" + UUID.randomUUID();
            return Reply.json(obj("code", 0, "data", lastToken));
        });
        route(API + "gsg/app/valid-startup", this::validStartup);
        route(API + "gsg/app/check-apk-upgrade", this::checkApkUpgrade);
        route(API + "apk-version/change-start-image", this::changeStartImage);
        route(API + "gsg/app/launch", this::launch);
        route("resource.example/lmwc-res/*", this::resource);
        route(RES + "login.html", r -> new Reply(200, "text/html;charset=utf-8", ("<html><head><title>EPG</title></head><body>"
                + "<div id=\"query\">" + (r.url.contains("?") ? r.url.substring(r.url.indexOf('?') + 1) : "") + "</div></body></html>")
                .getBytes(StandardCharsets.UTF_8)));
        route(RES + "*", this::resource);
        route(GAME + "qrcode", this::qrCode);
        billing();
        // the order page beside the portal page (BaseConfig.ORDER_URL)
        route(RES + "order.html", r -> new Reply(200, "text/html;charset=utf-8", ("<html><head><title>Order</title></head><body>"
                + "<div id=\"query\">" + (r.url.contains("?") ? r.url.substring(r.url.indexOf('?') + 1) : "") + "</div></body></html>").getBytes(StandardCharsets.UTF_8)));
        game();
    }

    // the game API's data: saved game data by user, game and cmd; scores by game and user
    private final Map<String, String> gameData = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> scores = new ConcurrentHashMap<>();

    /** The game API (GameData's calls and the SDK's log uploads), answered as {"code":..., "data":...} from the request and the data kept. */
    private void game() {
        route(GAME + "user/get", r -> Reply.json(obj("code", 0, "data", obj("userId", str(body(r), "userId")))));
        // the user's gold coins: none, as nothing here credits any
        route(GAME + "user/getGoldCoin", r -> Reply.json(obj("code", 0, "data", obj("userId", str(body(r), "userId"), "goldCoin", 0))));
        route(GAME + "usergame/saveOrUpdateGameScore", r -> {
            JsonObject in = body(r);
            scores.computeIfAbsent(str(in, "gameCode"), g -> new ConcurrentHashMap<>()).put(str(in, "userId"), in.get("score").getAsInt());
            return Reply.json(obj("code", 0));
        });
        route(GAME + "usergame/getGameScoreList", r -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            scores.getOrDefault(str(body(r), "gameCode"), Map.of()).entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> list.add(obj("userId", e.getKey(), "score", e.getValue())));
            JsonObject out = obj("code", 0);
            out.add("data", list);
            return Reply.json(out);
        });
        Function<Request, Reply> save = r -> {
            JsonObject in = body(r);
            gameData.put(str(in, "userId") + "/" + str(in, "gameCode") + "/" + str(in, "cmd"), str(in, "data"));
            return Reply.json(obj("code", 0));
        };
        route(GAME + "usergame/saveGameData", save);
        route(GAME + "usergame/saveOrUpdateGameData", save);
        route(GAME + "usergame/getGameData", r -> {
            JsonObject in = body(r);
            String data = gameData.get(str(in, "userId") + "/" + str(in, "gameCode") + "/" + str(in, "cmd"));
            return Reply.json(data == null ? obj("code", 1, "msg", "no data " + str(in, "cmd")) : obj("code", 0, "cmd", str(in, "cmd"), "data", data));
        });
        // a prop order is kept with the billing orders and stays unpaid; the game's props are those of its paid orders, which only a test sets
        route(GAME + "prop/savePropOrder", r -> {
            JsonObject in = body(r);
            String id = "order-" + (orders.size() + 1);
            orders.put(id, obj("orderId", id, "userId", str(in, "userId"), "productId", str(in, "propCode"), "gameCode", str(in, "gameCode"), "status", "new"));
            return Reply.json(obj("code", 1, "msg", "unpaid", "orderId", id));
        });
        route(GAME + "prop/getPropList", r -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            String game = str(body(r), "gameCode");
            for (JsonObject o : orders.values()) {
                if (str(o, "gameCode").equals(game) && "paid".equals(str(o, "status"))) list.add(obj("propCode", str(o, "productId")));
            }
            JsonObject out = obj("code", 0);
            out.add("data", list);
            return Reply.json(out);
        });
        route(GAME + "log/saveStartGameLog", r -> Reply.json(str(body(r), "gameCode").isEmpty() ? obj("code", 1, "msg", "gameCode needed") : obj("code", 0)));
        // the SDK clears its tables on code 0, so a report is taken only when it names its device
        route(GAME + "game/saveSdkLog", r -> Reply.json(body(r).has("device") ? obj("code", 0) : obj("code", 1, "msg", "device needed")));
    }

    /** The billing server answers unpaid: auth refuses until an order of that user and product is paid, which only a test sets. */
    private void billing() {
        route(PAY + "united/order/auth", r -> {
            JsonObject in = body(r);
            for (JsonObject o : orders.values()) {
                if (str(o, "userId").equals(str(in, "userId")) && str(o, "productId").equals(str(in, "productId")) && "paid".equals(str(o, "status"))) {
                    return Reply.json(obj("code", 0, "msg", "ordered", "orderId", str(o, "orderId")));
                }
            }
            return Reply.json(obj("code", 1, "msg", "not ordered: " + str(in, "userId")));
        });
        route(PAY + "united/order/add", r -> {
            JsonObject in = body(r);
            if (str(in, "userId").isEmpty() || str(in, "productId").isEmpty()) return Reply.json(obj("code", 110005, "msg", "userId and productId needed"));
            String id = "order-" + (orders.size() + 1);
            orders.put(id, obj("orderId", id, "userId", str(in, "userId"), "productId", str(in, "productId"), "status", "new"));
            return Reply.json(obj("code", 0, "orderId", id, "qrCode", "http://" + PAY + "pay/" + id + "?type=" + str(in, "payChannelType")));
        });
        route(PAY + "united/order/get", r -> {
            JsonObject order = orders.get(str(body(r), "orderId"));
            return Reply.json(order == null ? obj("code", 1, "msg", "no order " + str(body(r), "orderId")) : obj("code", 0, "orderId", str(order, "orderId"), "status", str(order, "status")));
        });
        route(PAY + "united/order/cancel-renew", r -> Reply.json(obj("code", 1, "msg", "no renewal for " + str(body(r), "userId"))));
        Function<Request, Reply> paid = r -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject o : orders.values()) {
                if (str(o, "userId").equals(str(body(r), "userId")) && "paid".equals(str(o, "status"))) list.add(o);
            }
            JsonObject out = obj("code", 0);
            out.add("data", list);
            return Reply.json(out);
        };
        route(PAY + "united/order/history-list", paid);
        route(PAY + "united/order/unexpired-list", paid);
        route(PAY + "paytest/*", r -> Reply.json(obj("code", 1, "msg", "test pay refused for " + str(body(r), "orderId"))));
    }

    /** Registers a fixed body for "host[:port]/path" (or "host/prefix/*"); it wins over the built-in routes. */
    public void put(String hostAndPath, byte[] body, String contentType) {
        route(hostAndPath, r -> new Reply(200, contentType, body));
    }

    /** Registers a computed answer for "host[:port]/path" (or "host/prefix/*"). */
    public void route(String hostAndPath, Function<Request, Reply> handler) {
        routes.put(normalize(hostAndPath), handler);
    }

    public List<Request> requests() { return requests; }

    /** The last request whose url contains the given part, or null. */
    public Request last(String urlPart) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).url.contains(urlPart)) return requests.get(i);
        }
        return null;
    }

    public StandInServer start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server = listen(0);
        // the pay lib's Apache client ignores the proxy setting: the JVM's hosts file (jdk.net.hosts.file) names the billing host 127.0.0.1
        try {
            billing = listen(URI.create("http://" + PAY).getPort());
        } catch (java.net.BindException e) {
            System.err.println("stand-in: billing port busy, billing requests go unanswered: " + e);
        }
        return this;
    }

    /** Serves every route on 127.0.0.1 at port (0: any free one). */
    private HttpServer listen(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(executor);
        s.createContext("/", this::handle);
        s.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** Points the JVM's HTTP proxy setting at this server. */
    public void setAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
        if (billing != null) billing.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = uri.getAuthority();
        String path = uri.getRawPath();
        String url = "http://" + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Request req = new Request(ex.getRequestMethod(), url, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(req);
        Reply reply;
        try {
            Function<Request, Reply> h = find(normalize(host + path));
            reply = h == null ? null : h.apply(req);
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) reply = new Reply(404, "text/plain", ("no route: " + url).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    private Function<Request, Reply> find(String key) {
        Function<Request, Reply> h = routes.get(key);
        for (String k = key; h == null && k.lastIndexOf('/') > 0; ) {
            k = k.substring(0, k.lastIndexOf('/'));
            h = routes.get(k + "/*");
        }
        return h;
    }

    private static String normalize(String hostAndPath) {
        String s = hostAndPath.replaceFirst("^https?://", "").replaceAll("/{2,}", "/");
        return s.contains(":80/") ? s.replaceFirst(":80/", "/") : s;
    }

    private boolean knownApp(JsonObject in) {
        return appCode == null || appCode.equals(str(in, "appCode"));
    }

    private static JsonObject body(Request r) {
        return r.body.isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** A JSON object from name, value pairs (numbers, strings, objects). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonObject) o.add((String) pairs[i], (JsonObject) v);
            else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else o.addProperty((String) pairs[i], (String) v);
        }
        return o;
    }

    private Reply validStartup(Request r) {
        JsonObject in = body(r);
        if (!knownApp(in)) return Reply.json(obj("code", 10000, "msg", "no app " + str(in, "appCode")));
        return Reply.json(obj("code", 0, "data", obj("imageStartTime", time(imageStart), "imageEndTime", time(imageEnd),
                "imageUrl", imageUrl, "startVideoUrl", startVideoUrl, "startVideoStartTime", time(videoStart),
                "startVideoEndTime", time(videoEnd), "startVideoSwitch", startVideoSwitch)));
    }

    private Reply checkApkUpgrade(Request r) {
        JsonObject in = body(r);
        if (!knownApp(in)) return Reply.json(obj("code", 10000, "msg", "no app " + str(in, "appCode")));
        if (in.has("apkVersionCode") && in.get("apkVersionCode").getAsInt() >= latestVersionCode) {
            return Reply.json(obj("code", 0, "msg", "latest"));
        }
        return Reply.json(obj("code", updateCode, "data", obj("apkUrl", "http://" + RES + "apk/" + str(in, "appCode") + "-" + latestVersionName + ".apk",
                "apkVersion", latestVersionName, "description", description,
                "updateStrategy", updateStrategy, "updateType", str(in, "updateType"))));
    }

    /** The sibling screens' start image (BaseActivity), top-level, for a channel: the same image, times and video as valid-startup. */
    private Reply changeStartImage(Request r) {
        String channel = str(body(r), "channelCode");
        if (channel.isEmpty()) return Reply.json(obj("code", 10000, "msg", "channelCode needed"));
        return Reply.json(obj("code", 0, "channelCode", channel, "startTime", time(imageStart), "endTime", time(imageEnd),
                "startImage", imageUrl, "videoUrl", startVideoUrl));
    }

    /** ggly's launch: its start page image, a path under resource.example/lmwc-res/. */
    private Reply launch(Request r) {
        JsonObject in = body(r);
        if (!knownApp(in)) return Reply.json(obj("code", 10000, "msg", "no app " + str(in, "appCode")));
        return Reply.json(obj("code", 0, "data", obj("appCode", str(in, "appCode"), "startupPageUrl", imageUrl)));
    }

    /** Files under IMAGE_SERVER: images are drawn here, an .apk or a media file is some bytes naming it, a game .zip holds a main.lua naming it. */
    private Reply resource(Request r) {
        String path = URI.create(r.url).getPath();
        if (path.endsWith(".apk")) {
            return new Reply(200, "application/vnd.android.package-archive", ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith(".zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("main.lua"));
                out.write(("print('" + path + "')").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return new Reply(200, "application/zip", zip.toByteArray());
        }
        if (path.toLowerCase().matches(".*\\.(mp4|mp3|ts|m3u8)$")) {
            return new Reply(200, "application/octet-stream", ("stand-in media " + path).getBytes(StandardCharsets.UTF_8));
        }
        if (!path.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|webp)$")) return null;
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, x < 8 || y < 4 ? ~rgb & 0xffffff : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** The game API's QR service: a QR code of the data's text, of the asked width and height. */
    private Reply qrCode(Request r) {
        String data = URLDecoder.decode(r.url.substring(r.url.indexOf("data=") + 5), StandardCharsets.UTF_8);
        JsonObject in = JsonParser.parseString(data).getAsJsonObject();
        try {
            BitMatrix code = new QRCodeWriter().encode(str(in, "text"), BarcodeFormat.QR_CODE, in.get("width").getAsInt(), in.get("height").getAsInt());
            BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        } catch (WriterException | IOException e) {
            return new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String time(long millis) {
        return millis < 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start();
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
