/*
 * Stand-in for the laundry shop server that the app talks to (all /mobile/... calls, the ad, goods and head pictures
 * and the APK download). Test class path only. In-memory state, seeded at start from /stubserver/seed.json.
 * Every API reply is HTTP 200 with {"code":0,"msg":"...","data":...}; code 0 = success, otherwise msg is a Chinese
 * message for the user. Requests are routed by path only (host ignored, also proxy-style absolute URIs).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private HttpServer server;
    private ExecutorService pool;
    private final Random random = new Random();
    private int nextId = 1000;

    private JsonObject version;
    private int withdrawOpen;
    private double commissionRate;
    private final List<JsonObject> users = new ArrayList<>(), addresses = new ArrayList<>(), regions = new ArrayList<>(),
            goodsTypes = new ArrayList<>(), goods = new ArrayList<>(), ads = new ArrayList<>(), orders = new ArrayList<>(),
            balanceRecords = new ArrayList<>(), integralRecords = new ArrayList<>(), earnings = new ArrayList<>(),
            withdrawals = new ArrayList<>(), ratings = new ArrayList<>(), refunds = new ArrayList<>(),
            recharges = new ArrayList<>(), feedback = new ArrayList<>(), applications = new ArrayList<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> readOffers = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    public static ShopServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ShopServer s = new ShopServer();
        s.seed();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-shop-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests (no app call does these) ----

    /** Offers a newer app version: downNewVersion then answers this code and an APK at download/app-NAME.apk. */
    public synchronized void setVersion(int code, String name) {
        version.addProperty("version_code", code);
        version.addProperty("version_name", name);
        version.addProperty("server_url", "download/app-" + name + ".apk");
    }

    /** The last code sent by SMS to a phone (what its owner would read), or null. */
    public synchronized String getSentCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Decides a refund application: "0" refused (with reason), "1" refunded. */
    public synchronized void setRefundStatus(String orderId, String status, String reason) {
        JsonObject r = find(refunds, x -> s(x, "orderId").equals(orderId));
        r.addProperty("status", status);
        r.addProperty("reason", reason);
    }

    /** Opens (true) or closes the collectors' withdrawal window. */
    public synchronized void setWithdrawOpen(boolean open) {
        withdrawOpen = open ? 1 : 0;
    }

    // ---- seed ----

    private void seed() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ShopServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        version = seed.getAsJsonObject("version");
        withdrawOpen = seed.get("withdrawOpen").getAsInt();
        commissionRate = seed.get("commissionRate").getAsDouble();
        load(seed, "users", users);
        load(seed, "addresses", addresses);
        load(seed, "regions", regions);
        load(seed, "goodsTypes", goodsTypes);
        load(seed, "goods", goods);
        load(seed, "ads", ads);
        load(seed, "balanceRecords", balanceRecords);
        load(seed, "integralRecords", integralRecords);
        load(seed, "withdrawals", withdrawals);
        load(seed, "ratings", ratings);
        load(seed, "refunds", refunds);
        load(seed, "earnings", earnings);
        for (JsonObject e : earnings) {
            e.addProperty("time", LocalDateTime.now().minusDays(e.remove("daysAgo").getAsInt()).format(TIME));
        }
        for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("pictures").entrySet()) {
            files.put(p.getKey(), png(Color.decode(p.getValue().getAsString())));
        }
        JsonObject customer = user("1");
        JsonObject addr = addresses.get(0);
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonArray lines = new JsonArray();
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject g = goodsById(s(l.getAsJsonObject(), "goods"));
                lines.add(line(s(g, "id"), s(g, "name"), s(g, "price"), l.getAsJsonObject().get("num").getAsInt()));
            }
            o.add("lines", lines);
            o.addProperty("customer", customer.get("id").getAsInt());
            o.addProperty("village", s(addr, "villageId"));
            o.addProperty("pickupUserName", s(addr, "consignee"));
            o.addProperty("pickupUserPhone", s(addr, "phone"));
            o.addProperty("pickupAddress", addrText(addr));
            o.addProperty("deliveryUserName", s(addr, "consignee"));
            o.addProperty("deliveryUserPhone", s(addr, "phone"));
            o.addProperty("deliveryAddress", addrText(addr));
            o.addProperty("no", o.get("placeTime").getAsString().replaceAll("[^0-9]", "")
                    + String.format("%03d", o.get("id").getAsInt()));
            finishOrder(o);
            if (s(o, "proStatus").equals("2")) {
                for (JsonElement p : o.getAsJsonArray("pieces")) {
                    JsonObject piece = p.getAsJsonObject();
                    piece.addProperty("barcode", String.format("%012d", 100000000000L + piece.get("id").getAsLong()));
                }
            }
            orders.add(o);
        }
    }

    private static void load(JsonObject seed, String key, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.add(e.getAsJsonObject());
        }
    }

    /** Fills money, count, pieces (one per item, for the collector's barcodes) and the empty texts of an order. */
    private void finishOrder(JsonObject o) {
        double money = 0;
        int count = 0;
        JsonArray pieces = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            int num = Integer.parseInt(s(l, "num"));
            money += Double.parseDouble(s(l, "price")) * num;
            count += num;
            for (int i = 0; i < num; i++) {
                JsonObject p = line(s(l, "goods"), s(l, "name"), s(l, "price"), 1);
                p.addProperty("id", String.valueOf(nextId++));
                p.addProperty("barcode", "");
                pieces.add(p);
            }
        }
        o.addProperty("money", Math.round(money * 100) / 100.0);
        o.addProperty("count", String.valueOf(count));
        o.add("pieces", pieces);
        for (String k : new String[]{"remark", "paytype", "receivingTime", "pickupTime", "subscribeTime", "barcode"}) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        o.addProperty("isSubscribe", "0");
        o.addProperty("delC", false);
        o.addProperty("delE", false);
    }

    private static JsonObject line(String goodsId, String name, String price, int num) {
        JsonObject l = new JsonObject();
        l.addProperty("goods", goodsId);
        l.addProperty("name", name);
        l.addProperty("price", price);
        l.addProperty("num", String.valueOf(num));
        return l;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            // Any HTTP method is treated alike here: only the path picks the reply, and the
            // parameters are read from both the query string and the body whatever the method.
            if (path.startsWith("/mobile/")) {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> parts = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    multipart(body, type.substring(type.indexOf("boundary=") + 9), p, parts);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), p);
                }
                JsonObject reply;
                synchronized (this) {
                    try {
                        reply = api(path, p, parts);
                    } catch (RuntimeException e) {
                        reply = fail("请求数据有误");
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String p = path.startsWith("/") ? path.substring(1) : path;
                byte[] file;
                synchronized (this) {
                    file = files.get(p);
                    if (file == null && p.equals(s(version, "server_url"))) {
                        file = apk();
                    }
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, p.endsWith(".apk") ? "application/vnd.android.package-archive"
                            : p.endsWith(".jpg") ? "image/jpeg" : "image/png", file);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> text, Map<String, byte[]> fileParts) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                fileParts.put(name, bytes);
            } else {
                text.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- API ----

    private JsonObject api(String path, Map<String, String> p, Map<String, byte[]> parts) {
        JsonObject u;
        JsonObject o;
        JsonObject d = new JsonObject();
        switch (path) {
            // account
            case "/mobile/user/login":
                u = find(users, x -> s(x, "phonenum").equals(p.get("phone")));
                if (u == null) {
                    return fail("该手机号未注册");
                }
                if (!s(u, "pwd").equals(p.get("pwd"))) {
                    return fail("密码错误");
                }
                u.addProperty("last_time", now());
                u.addProperty("deviceId", str(p, "deviceId"));
                return ok(loginInfo(u));
            case "/mobile/sms/getRegisterCode":
                smsCodes.put(str(p, "phone"), String.format("%06d", random.nextInt(1000000)));
                return ok(d);
            case "/mobile/user/register":
                if (str(p, "phone").isEmpty() || str(p, "pwd").isEmpty()) {
                    return fail("手机号和密码不能为空");
                }
                if (!str(p, "code").equals(smsCodes.get(p.get("phone")))) {
                    return fail("验证码输入有误!");
                }
                if (find(users, x -> s(x, "phonenum").equals(p.get("phone"))) != null) {
                    return fail("该手机号已注册");
                }
                u = new JsonObject();
                u.addProperty("id", String.valueOf(nextId++));
                u.addProperty("phonenum", p.get("phone"));
                u.addProperty("pwd", p.get("pwd"));
                u.addProperty("type", "0");
                u.addProperty("nickname", p.get("phone"));
                u.addProperty("online", "0");
                u.addProperty("create_time", now());
                u.addProperty("last_time", now());
                u.addProperty("state", "1");
                u.addProperty("isvali", "1");
                u.addProperty("del", "0");
                u.addProperty("work_state", "0");
                for (String k : new String[]{"responsible_site", "email", "head_portrait", "sex", "birthday", "hobby",
                        "deviceId", "x", "y"}) {
                    u.addProperty(k, "");
                }
                u.addProperty("balance", 0.0);
                u.addProperty("integral", 0);
                u.addProperty("salary", 0.0);
                users.add(u);
                return ok(d);
            case "/mobile/user/getUserInfo":
                u = find(users, x -> s(x, "phonenum").equals(p.get("phone")));
                return u == null ? fail("该手机号未注册") : ok(loginInfo(u));
            case "/mobile/user/updatePwdByFind":
                u = user(p.get("userId"));
                if (u != null && !str(p, "code").equals(smsCodes.get(s(u, "phonenum")))) {
                    return fail("验证码输入有误!");
                }
                return set(u, "pwd", str(p, "newPwd"));
            case "/mobile/user/updatePwd":
                u = user(p.get("userId"));
                if (u != null && !s(u, "pwd").equals(p.get("oldPwd"))) {
                    return fail("原密码错误");
                }
                return set(u, "pwd", str(p, "newPwd"));
            case "/mobile/user/signOut":
                set(user(p.get("userId")), "deviceId", "");
                return set(user(p.get("userId")), "online", "0");
            case "/mobile/user/online":
                return set(user(p.get("id")), "online", str(p, "online"));
            // profile
            case "/mobile/person/getPersonInfo":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("用户不存在");
                }
                for (String k : new String[]{"birthday", "sex", "head_portrait", "nickname", "hobby", "phonenum"}) {
                    d.addProperty(k, s(u, k));
                }
                JsonObject def = find(addresses, x -> s(x, "customer").equals(s(u, "id")) && s(x, "isDefault").equals("1"));
                d.addProperty("defaultAddr", def == null ? "" : addrText(def));
                return ok(d);
            case "/mobile/person/upPersonInfo":
                u = user(p.get("userId"));
                for (String k : new String[]{"sex", "birthday", "hobby"}) {
                    if (p.containsKey(k)) {
                        set(u, k, p.get(k));
                    }
                }
                return u == null ? fail("用户不存在") : ok(d);
            case "/mobile/user/upNickname":
                return set(user(p.get("userId")), "nickname", str(p, "nickname"));
            case "/mobile/person/upHeadPortrait":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (parts.get("imgFile") == null) {
                    return fail("请选择头像图片");
                }
                String head = "upload/head/" + s(u, "id") + "_" + (nextId++) + ".jpg";
                files.put(head, parts.get("imgFile"));
                u.addProperty("head_portrait", head);
                d.addProperty("headPortrait", head);
                return ok(d);
            case "/mobile/feedback/addFeedBack":
                if (user(p.get("userId")) == null) {
                    return fail("用户不存在");
                }
                feedback.add(record(p));
                return ok(d);
            // addresses and regions
            case "/mobile/user/useraddress/load":
                if (user(p.get("userId")) == null) {
                    return fail("请先登录");
                }
                return ok(array(addresses, x -> s(x, "customer").equals(p.get("userId"))));
            case "/mobile/user/useraddress/save": {
                JsonObject a = JsonParser.parseString(p.get("data")).getAsJsonObject();
                JsonObject old = find(addresses, x -> s(x, "id").equals(s(a, "id")) && !s(a, "id").isEmpty());
                if (old == null) {
                    if (user(s(a, "customer")) == null) {
                        return fail("请先登录");
                    }
                    old = new JsonObject();
                    old.addProperty("id", String.valueOf(nextId++));
                    old.addProperty("customer", s(a, "customer"));
                    addresses.add(old);
                }
                for (String k : new String[]{"city", "cityId", "county", "countyId", "village", "villageId", "addr",
                        "consignee", "phone", "isDefault"}) {
                    old.addProperty(k, a.has(k) ? s(a, k) : s(old, k));
                }
                if (s(old, "isDefault").isEmpty()) {
                    old.addProperty("isDefault", "0");
                }
                if (s(old, "isDefault").equals("1")) {
                    for (JsonObject x : addresses) {
                        if (x != old && s(x, "customer").equals(s(old, "customer"))) {
                            x.addProperty("isDefault", "0");
                        }
                    }
                }
                d.addProperty("addressId", s(old, "id"));
                return ok(d);
            }
            case "/mobile/user/useraddress/delete":
                return addresses.removeIf(x -> s(x, "id").equals(p.get("id"))) ? ok(d) : fail("地址不存在");
            case "/mobile/addressSelect/getAddress":
            case "/mobile/addressSelect/getQuxian":
            case "/mobile/addressSelect/getXiaoqu": {
                JsonArray a = new JsonArray();
                for (JsonObject r : regions) {
                    if (s(r, "pid").equals(p.get("id"))) {
                        JsonObject x = new JsonObject();
                        x.addProperty("id", s(r, "id"));
                        x.addProperty("address", s(r, "address"));
                        a.add(x);
                    }
                }
                return ok(a);
            }
            // catalogue, ads, cart
            case "/mobile/setAdver/list":
                return ok(array(ads, x -> true));
            case "/mobile/goods/goodsMessage/allGoodsType": {
                JsonArray a = new JsonArray();
                for (JsonObject t : goodsTypes) {
                    if (s(t, "pTypeId").equals(p.get("pTypeId"))) {
                        JsonObject x = new JsonObject();
                        x.add("id", t.get("id"));
                        x.add("name", t.get("name"));
                        a.add(x);
                    }
                }
                return ok(a);
            }
            case "/mobile/goods/goodsMessage/allGoodsMessage": {
                JsonArray a = new JsonArray();
                for (JsonObject g : goods) {
                    if (s(g, "typeId").equals(p.get("typeId"))) {
                        a.add(goodsOut(g));
                    }
                }
                return ok(a);
            }
            case "/mobile/shopCartCtrl/save": {
                JsonObject g = goodsById(p.get("goods"));
                if (g == null) {
                    return fail("商品不存在");
                }
                int num = str(p, "num").isEmpty() ? 1 : Integer.parseInt(p.get("num"));
                List<JsonObject> cart = carts.computeIfAbsent(str(p, "imei"), k -> new ArrayList<>());
                JsonObject l = find(cart, x -> s(x, "goods").equals(s(g, "id")));
                if (l == null) {
                    l = new JsonObject();
                    l.addProperty("id", String.valueOf(nextId++));
                    l.addProperty("goods", s(g, "id"));
                    l.addProperty("num", 0);
                    cart.add(l);
                }
                l.addProperty("num", l.get("num").getAsInt() + num);
                return ok(new com.google.gson.JsonPrimitive(cartCount(str(p, "imei"))));
            }
            case "/mobile/shopCartCtrl/getShopCartCount":
                d.addProperty("count", cartCount(str(p, "imei")));
                return ok(d);
            case "/mobile/shopCartCtrl/getList": {
                JsonArray a = new JsonArray();
                for (JsonObject l : carts.getOrDefault(str(p, "imei"), new ArrayList<>())) {
                    JsonObject x = new JsonObject();
                    x.addProperty("id", s(l, "id"));
                    x.addProperty("num", s(l, "num"));
                    x.add("goods", goodsOut(goodsById(s(l, "goods"))));
                    a.add(x);
                }
                return ok(a);
            }
            case "/mobile/shopCartCtrl/addNum":
            case "/mobile/shopCartCtrl/subtractNum":
            case "/mobile/shopCartCtrl/delete":
                for (List<JsonObject> cart : carts.values()) {
                    JsonObject l = find(cart, x -> s(x, "id").equals(p.get("scId")));
                    if (l != null) {
                        int num = l.get("num").getAsInt() + (path.endsWith("addNum") ? 1 : -1);
                        if (path.endsWith("delete") || num <= 0) {
                            cart.remove(l);
                        } else {
                            l.addProperty("num", num);
                        }
                        return ok(d);
                    }
                }
                return fail("购物车中没有该商品");
            case "/mobile/shopCartCtrl/clear":
                carts.remove(str(p, "imei"));
                return ok(d);
            // customer orders
            case "/mobile/order/saveOrder": {
                JsonObject in = JsonParser.parseString(p.get("data")).getAsJsonObject();
                u = user(s(in, "customer"));
                if (u == null) {
                    return fail("请先登录");
                }
                if (!in.has("orderStat") || in.getAsJsonArray("orderStat").size() == 0) {
                    return fail("请先选择衣物");
                }
                o = new JsonObject();
                o.addProperty("id", nextId++);
                o.addProperty("placeTime", now());
                o.addProperty("no", s(o, "placeTime").replaceAll("[^0-9]", "") + String.format("%03d", o.get("id").getAsInt() % 1000));
                o.addProperty("customer", u.get("id").getAsInt());
                o.addProperty("status", "0");
                o.addProperty("proStatus", "0");
                o.addProperty("serviceUser", 0);
                for (String k : new String[]{"remark", "village", "deliveryUserName", "deliveryUserPhone", "deliveryAddress",
                        "pickupUserName", "pickupUserPhone", "pickupAddress"}) {
                    o.addProperty(k, s(in, k));
                }
                JsonArray lines = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("orderStat")) {
                    JsonObject l = e.getAsJsonObject();
                    JsonObject g = goodsById(s(l, "goods"));
                    lines.add(line(s(l, "goods"), g == null ? s(l, "name") : s(g, "name"),
                            g == null ? s(l, "price") : s(g, "price"), Integer.parseInt(s(l, "num"))));
                }
                o.add("lines", lines);
                finishOrder(o);
                orders.add(o);
                carts.remove(str(p, "imei"));
                d.addProperty("id", s(o, "id"));
                return ok(d);
            }
            case "/mobile/order/getOrders": {
                if (user(p.get("userId")) == null) {
                    return fail("请先登录");
                }
                return ok(page(p, x -> s(x, "customer").equals(p.get("userId")) && !x.get("delC").getAsBoolean(), false));
            }
            case "/mobile/order/getOrderDetail":
                o = order(p.get("orderId"));
                return o == null ? fail("订单不存在") : ok(orderOut(o, "oderStat", "lines"));
            case "/mobile/order/cancelOrder":
                return move(order(p.get("orderId")), "0", "6", "订单已付款，无法取消");
            case "/mobile/order/finishOrder":
                return move(order(p.get("orderId")), "4", "5", "订单还未送达，无法确认收货");
            case "/mobile/order/deleteOrder":
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (!"567".contains(s(o, "status"))) {
                    return fail("订单进行中，无法删除");
                }
                o.addProperty("delC", true);
                return ok(d);
            case "/mobile/order/payOrderByBalance": {
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (!s(o, "status").equals("0")) {
                    return fail("该订单已支付或已取消");
                }
                u = user(s(o, "customer"));
                double money = o.get("money").getAsDouble();
                if (u.get("balance").getAsDouble() < money) {
                    return fail("余额不足，请先充值");
                }
                u.addProperty("balance", Math.round((u.get("balance").getAsDouble() - money) * 100) / 100.0);
                JsonObject b = new JsonObject();
                b.addProperty("id", String.valueOf(nextId++));
                b.addProperty("customer", s(u, "id"));
                b.addProperty("status", "0");
                b.addProperty("useDetail", "订单支付:" + s(o, "no"));
                b.addProperty("useMoney", money(money));
                b.addProperty("useTime", now());
                balanceRecords.add(b);
                int points = (int) money;
                u.addProperty("integral", u.get("integral").getAsInt() + points);
                JsonObject sc = new JsonObject();
                sc.addProperty("id", nextId++);
                sc.addProperty("customer", u.get("id").getAsInt());
                sc.addProperty("status", "1");
                sc.addProperty("useDetail", "订单消费赠送积分");
                sc.addProperty("useNumber", String.valueOf(points));
                sc.addProperty("useTime", now());
                integralRecords.add(sc);
                o.addProperty("status", "1");
                o.addProperty("paytype", "余额支付");
                return ok(d);
            }
            // balance, recharge, points
            case "/mobile/user/userBalance/balance":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                d.addProperty("userBalance", money(u.get("balance").getAsDouble()));
                return ok(d);
            case "/mobile/recharge/createRecharge": {
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                double v = Double.parseDouble(str(p, "facevalue"));
                if (v <= 0) {
                    return fail("充值金额不正确");
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", String.valueOf(nextId++));
                r.addProperty("no", "R" + now().replaceAll("[^0-9]", "") + s(r, "id"));
                r.addProperty("face_value", money(v));
                r.addProperty("pay_status", "0");
                r.addProperty("recharge_detail", "账户充值");
                r.addProperty("recharge_time", now());
                r.addProperty("userId", s(u, "id"));
                recharges.add(r);
                return ok(r);
            }
            case "/mobile/user/userBalance/load":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                d.addProperty("userBalance", money(u.get("balance").getAsDouble()));
                d.add("list", newestFirst(array(balanceRecords, x -> s(x, "customer").equals(s(u, "id")))));
                return ok(d);
            case "/mobile/user/integralDetail/find":
                u = user(p.get("customer"));
                if (u == null) {
                    return fail("请先登录");
                }
                d.addProperty("userIntegral", s(u, "integral"));
                d.add("integralDetailList", newestFirst(array(integralRecords, x -> s(x, "customer").equals(s(u, "id")))));
                return ok(d);
            // refunds and ratings
            case "/mobile/user/refundApply/save": {
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (find(refunds, x -> s(x, "orderId").equals(p.get("orderId"))) != null) {
                    return fail("该订单已申请过退款");
                }
                JsonObject r = record(p);
                r.addProperty("reason", "");
                r.addProperty("status", "2");
                refunds.add(r);
                return ok(d);
            }
            case "/mobile/user/refundApply/load": {
                JsonObject r = find(refunds, x -> s(x, "orderId").equals(p.get("orderId")));
                if (r == null) {
                    return ok(d);
                }
                for (String k : new String[]{"refundMoney", "refundExplain", "applyReason", "reason", "status"}) {
                    d.addProperty(k, s(r, k));
                }
                return ok(d);
            }
            case "/mobile/user/OrderEvaluation/save": {
                JsonObject r = JsonParser.parseString(p.get("data")).getAsJsonObject();
                o = order(s(r, "orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (find(ratings, x -> s(x, "orderId").equals(s(r, "orderId"))) != null) {
                    return fail("该订单已评价");
                }
                r.addProperty("id", nextId++);
                r.addProperty("customer", s(o, "customer"));
                r.addProperty("serviceUser", s(o, "serviceUser"));
                r.addProperty("evaluationTime", now());
                for (String k : new String[]{"serviceResult", "pickupServiceResult", "deliveryServiceResult"}) {
                    r.addProperty(k, s(r, k));
                }
                ratings.add(r);
                if (s(o, "status").equals("5")) {
                    o.addProperty("status", "7");
                }
                return ok(d);
            }
            case "/mobile/user/OrderEvaluation/load2": {
                JsonObject r = find(ratings, x -> s(x, "orderId").equals(p.get("orderId")));
                return ok(r == null ? d : r);
            }
            case "/mobile/user/OrderEvaluation/load":
                return ok(newestFirst(array(ratings, x -> s(x, "serviceUser").equals(p.get("customer"))
                        || s(x, "customer").equals(p.get("customer")))));
            // collector side
            case "/mobile/shouyiren/shouyirenApply/save":
                applications.add(JsonParser.parseString(p.get("data")).getAsJsonObject());
                return ok(d);
            case "/mobile/order/getOrderUnreadCount": {
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                int n = 0;
                for (JsonObject x : orders) {
                    if (offered(x, u) && !readOffers.contains(s(u, "id") + ":" + s(x, "id"))) {
                        n++;
                    }
                }
                d.addProperty("count", String.valueOf(n));
                return ok(d);
            }
            case "/mobile/order/emplOrders": {
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                String me = s(u, "id");
                String state = str(p, "state");
                Predicate<JsonObject> mine = x -> s(x, "serviceUser").equals(me) && !x.get("delE").getAsBoolean();
                JsonArray a = page(p, state.equals("0") ? x -> offered(x, u) || mine.test(x) && s(x, "proStatus").equals("1")
                        && !s(x, "status").equals("6")
                        : state.equals("1") ? x -> mine.test(x) && s(x, "proStatus").equals("2")
                        : x -> mine.test(x) && (s(x, "status").equals("6") || refunds.stream().anyMatch(
                                r -> s(r, "orderId").equals(s(x, "id")) && s(r, "status").equals("1"))), true);
                if (state.equals("0")) {
                    for (JsonElement e : a) {
                        readOffers.add(me + ":" + s(e.getAsJsonObject(), "id"));
                    }
                }
                return ok(a);
            }
            case "/mobile/order/receivingOrder":
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (!s(o, "proStatus").equals("0") || !s(o, "status").equals("1")) {
                    return fail(s(o, "serviceUser").equals("0") || s(o, "serviceUser").equals(p.get("userId"))
                            ? "订单状态已改变" : "订单已被其他收衣员接收");
                }
                o.addProperty("serviceUser", Integer.parseInt(p.get("userId")));
                o.addProperty("proStatus", "1");
                o.addProperty("status", "8");
                o.addProperty("receivingTime", now());
                return ok(d);
            case "/mobile/order/getReceivingOrderDetail":
                o = order(p.get("orderId"));
                return o == null ? fail("订单不存在") : ok(orderOut(o, "orderGoods", "pieces"));
            case "/mobile/order/confirmReceiving": {
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                if (!s(o, "proStatus").equals("1")) {
                    return fail("订单状态不正确，无法提交");
                }
                Map<String, String> codes = new HashMap<>();
                for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
                    codes.put(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "barcode"));
                }
                JsonArray pieces = o.getAsJsonArray("pieces");
                Set<String> used = new HashSet<>();
                for (JsonObject x : orders) {
                    for (JsonElement e : x.getAsJsonArray("pieces")) {
                        used.add(s(e.getAsJsonObject(), "barcode"));
                    }
                }
                Set<String> ids = new HashSet<>();
                for (JsonElement e : pieces) {
                    String code = codes.get(s(e.getAsJsonObject(), "id"));
                    if (code == null || code.isEmpty()) {
                        return fail("还有衣物未扫描条码");
                    }
                    if (used.contains(code)) {
                        return fail("条码已被使用:" + code);
                    }
                    ids.add(s(e.getAsJsonObject(), "id"));
                }
                if (!ids.containsAll(codes.keySet())) {
                    return fail("订单中没有该衣物");
                }
                for (JsonElement e : pieces) {
                    e.getAsJsonObject().addProperty("barcode", codes.get(s(e.getAsJsonObject(), "id")));
                }
                o.addProperty("pickupTime", now());
                o.addProperty("proStatus", "2");
                o.addProperty("status", "3");
                u = user(s(o, "serviceUser"));
                double earned = Math.round(o.get("money").getAsDouble() * commissionRate * 100) / 100.0;
                u.addProperty("salary", Math.round((u.get("salary").getAsDouble() + earned) * 100) / 100.0);
                JsonObject e = new JsonObject();
                e.addProperty("userId", s(u, "id"));
                e.addProperty("orderNo", s(o, "no"));
                e.addProperty("money", money(earned));
                e.addProperty("time", now());
                earnings.add(e);
                return ok(d);
            }
            case "/mobile/order/deleteByCollecter":
                o = order(p.get("orderId"));
                if (o == null) {
                    return fail("订单不存在");
                }
                o.addProperty("delE", true);
                return ok(d);
            case "/mobile/collecterBalance/queryBalance":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                d.addProperty("userBalance", money(u.get("salary").getAsDouble()));
                return ok(d);
            case "/mobile/salaryManage/getSalaryStatistics": {
                if (user(p.get("userId")) == null) {
                    return fail("请先登录");
                }
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement x : array(earnings, x -> s(x, "userId").equals(p.get("userId")))) {
                    mine.add(x.getAsJsonObject());
                }
                mine.sort(Comparator.comparing((JsonObject x) -> s(x, "time")).reversed());
                JsonArray list = array(mine, x -> true);
                LocalDate today = LocalDate.now();
                double[] sum = new double[5];
                for (JsonElement x : list) {
                    LocalDate day = LocalDateTime.parse(s(x.getAsJsonObject(), "time"), TIME).toLocalDate();
                    double m = Double.parseDouble(s(x.getAsJsonObject(), "money"));
                    sum[0] += day.equals(today) ? m : 0;
                    sum[1] += day.equals(today.minusDays(1)) ? m : 0;
                    sum[2] += !day.isBefore(today.minusDays(today.getDayOfWeek().getValue() - 1)) ? m : 0;
                    sum[3] += day.getYear() == today.getYear() && day.getMonth() == today.getMonth() ? m : 0;
                    sum[4] += m;
                }
                d.add("moneyRecord", list);
                d.addProperty("recordDay", money(sum[0]));
                d.addProperty("recordYesterday", money(sum[1]));
                d.addProperty("recordWeek", money(sum[2]));
                d.addProperty("recordMonth", money(sum[3]));
                d.addProperty("recordAll", money(sum[4]));
                return ok(d);
            }
            case "/mobile/reflectDateSet/getTime":
                // The window is a single flag, taken from the seed or set by setWithdrawOpen. It
                // is not worked out from any date or time setting.
                d.addProperty("status", withdrawOpen);
                return ok(d);
            case "/mobile/salaryTake/takeSalary": {
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                double v = Double.parseDouble(str(p, "takeMoney"));
                if (withdrawOpen != 1) {
                    return fail("不在提现期限内");
                }
                if (v <= 0 || v > u.get("salary").getAsDouble()) {
                    return fail("可提现金额不足");
                }
                u.addProperty("salary", Math.round((u.get("salary").getAsDouble() - v) * 100) / 100.0);
                JsonObject w = new JsonObject();
                w.addProperty("userId", s(u, "id"));
                w.addProperty("status", "0");
                w.addProperty("money", v);
                w.addProperty("applyTime", now());
                withdrawals.add(w);
                return ok(d);
            }
            case "/mobile/salaryTake/takeHistory":
                u = user(p.get("userId"));
                if (u == null) {
                    return fail("请先登录");
                }
                d.add("history", newestFirst(array(withdrawals, x -> s(x, "userId").equals(s(u, "id")))));
                d.addProperty("balance", money(u.get("salary").getAsDouble()));
                return ok(d);
            case "/mobile/employee/employeeXy/save":
                u = user(p.get("id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                Double.parseDouble(str(p, "x"));
                Double.parseDouble(str(p, "y"));
                u.addProperty("x", p.get("x"));
                u.addProperty("y", p.get("y"));
                return ok(d);
            case "/mobile/employee/employeeXy/nearbyShouyi": {
                double x0 = Double.parseDouble(str(p, "x"));
                double y0 = Double.parseDouble(str(p, "y"));
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject c : users) {
                    if (!s(c, "type").equals("0") && !s(c, "x").isEmpty() && !s(c, "y").isEmpty()) {
                        JsonObject x = new JsonObject();
                        x.addProperty("id", s(c, "id"));
                        x.addProperty("name", s(c, "nickname"));
                        x.addProperty("phone", s(c, "phonenum"));
                        x.addProperty("x", s(c, "x"));
                        x.addProperty("y", s(c, "y"));
                        x.addProperty("distance", distance(x0, y0, Double.parseDouble(s(c, "x")), Double.parseDouble(s(c, "y"))));
                        near.add(x);
                    }
                }
                near.sort(Comparator.comparingLong(x -> x.get("distance").getAsLong()));
                return ok(array(near, x -> true));
            }
            // misc
            case "/mobile/JmsAppVersion/downNewVersion":
                // The version offered comes only from the seed or from setVersion. Every other
                // request for it answers that same stored copy.
                return ok(version.deepCopy());
            default:
                return fail("接口不存在");
        }
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("msg", msg);
        r.add("data", new JsonObject());
        return r;
    }

    /** Sets a user field; message when the user is unknown (also for "none"). */
    private static JsonObject set(JsonObject u, String key, String value) {
        if (u == null) {
            return fail("用户不存在");
        }
        u.addProperty(key, value);
        return ok(new JsonObject());
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String str(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static JsonObject find(List<JsonObject> list, Predicate<JsonObject> test) {
        for (JsonObject x : list) {
            if (test.test(x)) {
                return x;
            }
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> list, Predicate<JsonObject> test) {
        JsonArray a = new JsonArray();
        for (JsonObject x : list) {
            if (test.test(x)) {
                a.add(x.deepCopy());
            }
        }
        return a;
    }

    private static JsonArray newestFirst(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            r.add(a.get(i));
        }
        return r;
    }

    private static JsonObject record(Map<String, String> p) {
        JsonObject r = new JsonObject();
        p.forEach(r::addProperty);
        return r;
    }

    private JsonObject user(String id) {
        return find(users, x -> s(x, "id").equals(id));
    }

    private JsonObject order(String id) {
        return find(orders, x -> s(x, "id").equals(id));
    }

    private JsonObject goodsById(String id) {
        return find(goods, x -> s(x, "id").equals(id));
    }

    private static JsonObject goodsOut(JsonObject g) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"id", "name", "price", "img"}) {
            x.addProperty(k, s(g, k));
        }
        return x;
    }

    private static JsonObject loginInfo(JsonObject u) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"head_portrait", "nickname", "state", "responsible_site", "last_time", "type",
                "online", "id", "isvali", "email", "create_time", "del", "work_state", "phonenum"}) {
            x.addProperty(k, s(u, k));
        }
        return x;
    }

    private static String addrText(JsonObject a) {
        return s(a, "city") + s(a, "county") + s(a, "village") + s(a, "addr");
    }

    private int cartCount(String imei) {
        int n = 0;
        for (JsonObject l : carts.getOrDefault(imei, new ArrayList<>())) {
            n += l.get("num").getAsInt();
        }
        return n;
    }

    /** The order as the app reads it, with its goods under the given key (oderStat / orderGoods). */
    private static JsonObject orderOut(JsonObject o, String key, String from) {
        JsonObject x = o.deepCopy();
        x.remove("lines");
        x.remove("pieces");
        x.remove("delC");
        x.remove("delE");
        x.add(key, o.get(from).deepCopy());
        return x;
    }

    private JsonArray page(Map<String, String> p, Predicate<JsonObject> test, boolean withPieces) {
        long index = Math.max(1, str(p, "pageIndex").isEmpty() ? 1 : Long.parseLong(p.get("pageIndex")));
        long size = str(p, "pageSize").isEmpty() ? 10 : Long.parseLong(p.get("pageSize"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders) {
            if (test.test(o)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((JsonObject o) -> s(o, "placeTime")).thenComparing(o -> o.get("id").getAsInt()).reversed());
        JsonArray a = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && a.size() < size; i++) {
            JsonObject o = found.get((int) i);
            a.add(withPieces ? orderOut(o, "orderGoods", "pieces") : orderOut(o, "orderStat", "lines"));
        }
        return a;
    }

    /** A paid order not yet taken, in the collector's area (or any area when the collector has none). */
    private static boolean offered(JsonObject o, JsonObject collector) {
        return s(o, "status").equals("1") && s(o, "proStatus").equals("0") && !o.get("delE").getAsBoolean()
                && (s(collector, "responsible_site").isEmpty() || s(collector, "responsible_site").equals(s(o, "village")));
    }

    private JsonObject move(JsonObject o, String from, String to, String refusal) {
        if (o == null) {
            return fail("订单不存在");
        }
        if (!s(o, "status").equals(from)) {
            return fail(refusal);
        }
        o.addProperty("status", to);
        return ok(new JsonObject());
    }

    /** Metres between two points given as longitude x, latitude y. */
    private static long distance(double x1, double y1, double x2, double y2) {
        double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /**
     * Every stored picture is a plain 64x64 PNG filled with the one colour the seed gives for its
     * name; no real artwork is served.
     */
    private static byte[] png(Color colour) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small zip standing in for the APK of the offered version. */
    private byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                entry.setTime(0); // a version's file is the same bytes at every download
                zip.putNextEntry(entry);
                zip.write(("versionCode=" + s(version, "version_code") + " versionName=" + s(version, "version_name"))
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
