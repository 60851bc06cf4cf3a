// Stand-in for the app's backend at the hosts api.example and report.example, which can't be had here.
// An HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) answering the POST endpoints the app calls
// under /yg-api/ with {"code","msg","data"}, worked out from the request and from its data file backend/data.json.
// Tests start it in-process (BackendServer.start(0)); the README runs main. The net layer points both hosts here
// when the system property "qilix.backend" holds url().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, List<String>> requests = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();           // phone -> token; logging in registers
    private final Map<String, JsonObject> orders = new LinkedHashMap<>(); // order no -> order (never paid here)
    private final Set<String> reported = new HashSet<>();                // oaid + "/" + keyType already reported

    private BackendServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The JSON bodies received on path, in order. */
    public synchronized List<String> requests(String path) {
        return List.copyOf(requests.getOrDefault(path, List.of()));
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) { // run from the repo root without the resource on the classpath
            in = Files.newInputStream(Path.of("stubs/backend/backend/data.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject reply;
        synchronized (this) {
            requests.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            try {
                JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                reply = !"POST".equals(exchange.getRequestMethod()) ? error(405, "只支持POST")
                        : !json.isJsonObject() ? error(400, "请求体应为JSON对象")
                        : reply(path, json.getAsJsonObject(), token == null ? "" : token);
            } catch (JsonParseException e) {
                reply = error(400, "请求体不是JSON");
            } catch (RuntimeException e) {
                reply = error(500, "请求有误: " + e.getMessage());
            }
        }
        // Errors of an endpoint go out as HTTP 200 with their code, as the app reads them; an unknown path is a 404.
        int code = reply.get("code").getAsInt();
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code == 404 || code == 405 ? code : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject reply(String path, JsonObject body, String token) {
        return switch (path) {
            case "/yg-api/pay/getProductList" -> ok(data.get("products"));
            case "/yg-api/pay/placeOrderByWx" -> wxOrder(body, token, false);
            case "/yg-api/pay/placeOrderByWx1" -> wxOrder(body, token, true);
            case "/yg-api/pay/placeOrderAppStoreByAli" -> aliOrder(body, token, false);
            case "/yg-api/pay/placeOrderAppStoreDiscountByAli" -> aliOrder(body, token, true);
            case "/yg-api/pay/getUserVipStatus" -> vipStatus(token);
            case "/yg-api/user/login" -> login(body);
            case "/yg-api/chat/send" -> chat(body);
            case "/yg-api/active/activate" -> ok(data.get("active"));
            case "/yg-api/feedFlow/userIncomeReport", "/yg-api/appMarket/userIncomeReport" -> ok(null);
            case "/yg-api/feedFlow/reportUserInfo", "/yg-api/appMarket/reportAppMarketUserInfo" -> report(body);
            default -> error(404, "没有这个接口: " + path);
        };
    }

    /** Records an unpaid order for the product; the discount endpoints take the product's discount off its price. */
    private JsonObject order(JsonObject body, String token, boolean discount) {
        long id = number(body, "productId");
        JsonObject product = null;
        for (JsonElement p : data.getAsJsonArray("products")) {
            if (number(p.getAsJsonObject(), "id") == id) {
                product = p.getAsJsonObject();
            }
        }
        if (product == null) {
            return null;
        }
        double amount = product.get("productPrice").getAsDouble() - (discount ? product.get("discount").getAsDouble() : 0);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", String.format(Locale.ROOT, "QX%d%04d", System.currentTimeMillis(), orders.size() + 1));
        order.addProperty("productId", id);
        order.addProperty("productName", product.get("productName").getAsString());
        order.addProperty("amount", String.format(Locale.ROOT, "%.2f", amount));
        order.addProperty("token", token);
        order.addProperty("paid", false);
        orders.put(order.get("orderNo").getAsString(), order);
        return order;
    }

    private JsonObject wxOrder(JsonObject body, String token, boolean discount) {
        JsonObject order = order(body, token, discount);
        if (order == null) {
            return error(500, "商品不存在: " + text(body, "productId"));
        }
        JsonObject wx = data.getAsJsonObject("wx");
        Map<String, String> pay = new TreeMap<>(); // sorted keys, as WeChat signs them
        pay.put("appid", text(wx, "appid"));
        pay.put("partnerid", text(wx, "partnerid"));
        // The prepay id is built here from the order number. Real WeChat Pay issues prepay ids
        // only from its own order API, so the WeChat SDK cannot pay with this one.
        pay.put("prepayid", "wx" + text(order, "orderNo"));
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("package", "Sign=WXPay");
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        pay.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        pay.put("sign", md5(signed + "key=" + text(wx, "key")));
        return ok(GSON.toJsonTree(pay));
    }

    private JsonObject aliOrder(JsonObject body, String token, boolean discount) {
        JsonObject order = order(body, token, discount);
        if (order == null) {
            return error(500, "商品不存在: " + text(body, "productId"));
        }
        JsonObject ali = new JsonObject();
        // The real Alipay app-pay order string carries out_trade_no, subject and total_amount
        // inside a JSON biz_content and adds sign_type and a sign. Here they are plain, unsigned
        // parameters. The PayTask stub ignores its orderInfo argument, so its answer does not
        // depend on this body.
        ali.addProperty("body", "app_id=" + text(data.getAsJsonObject("ali"), "appId")
                + "&method=alipay.trade.app.pay&out_trade_no=" + text(order, "orderNo")
                + "&subject=" + text(order, "productName") + "&total_amount=" + text(order, "amount"));
        return ok(ali);
    }

    private JsonObject vipStatus(String token) {
        if (token.isEmpty()) {
            return error(401, "请先登录");
        }
        // Orders stay unpaid (the pay SDKs are stand-ins answering unpaid, nothing here marks one paid): no end time.
        JsonObject status = new JsonObject();
        status.add("endTime", JsonNull.INSTANCE);
        return ok(status);
    }

    private JsonObject login(JsonObject body) {
        String phone = text(body, "phone").trim();
        if (phone.isEmpty()) {
            return error(500, "请输入手机号");
        }
        return ok(new JsonPrimitive(tokens.computeIfAbsent(phone, p -> UUID.randomUUID().toString().replace("-", ""))));
    }

    private JsonObject chat(JsonObject body) {
        String title = text(body, "title");
        String content = text(body, "content");
        if (title.isEmpty() || content.isEmpty()) {
            return error(500, "角色和消息不能为空");
        }
        return ok(new JsonPrimitive(String.format(text(data, "chatReply"), title, content)));
    }

    // Stop rule: data is true (stop this report type) when this oaid has already reported this keyType (entry id),
    // or when the entry is the last of its type list in data.json; otherwise false. An id in no list is an error.
    private JsonObject report(JsonObject body) {
        long keyType = number(body, "keyType");
        JsonObject types = data.getAsJsonObject("active").getAsJsonObject("keyInfoByTypeMap");
        for (String type : types.keySet()) {
            JsonArray list = types.getAsJsonArray(type);
            for (int i = 0; i < list.size(); i++) {
                if (number(list.get(i).getAsJsonObject(), "id") == keyType) {
                    boolean again = !reported.add(text(body, "oaid") + "/" + keyType);
                    return ok(new JsonPrimitive(again || i == list.size() - 1));
                }
            }
        }
        return error(500, "未知的keyType: " + text(body, "keyType"));
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = error(200, "成功");
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", JsonNull.INSTANCE);
        return reply;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long number(JsonObject o, String key) {
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().withUpperCase().formatHex(
                    MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
