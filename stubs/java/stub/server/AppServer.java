/*
 * Stand-in for the app's server (every path app.http.ApiClient posts to), which can't be had.
 * It runs only on this machine: an HTTP server on localhost, started by the start and the tests,
 * which point the app at it through the manifest meta-data API_HOST. It speaks ApiClient's wire
 * format (form field "content" and header "openId", both AES as app.util.AesUtil does it; replies
 * {"code", "msg", "content"}) and keeps users and orders in memory. Plans, pay channels, config
 * and QQ info come from stubs/data/server.json (system property stub.server.data overrides it).
 * Billing here answers unpaid: no path marks an order paid, and only a paid order makes a member.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.util.AesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer implements HttpHandler {
    /** Reply codes: 1 success, -2 the user must log in, 0 any other error (its msg is shown). */
    public static final int OK = 1, FAILED = 0, NEED_LOGIN = -2;
    public static final long DAY = 24L * 60 * 60 * 1000;

    private static final Map<Integer, AppServer> running = new HashMap<>();

    public final int port;
    /** The data file: vipInfos, payInfos, configInfo, qqInfo. */
    public final JSONObject data;
    /** Users by open id. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Orders by order number. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private int lastId = 0;
    private int lastOrder = 0;

    public static class User {
        public String id;
        public String openId;
        /** The sign-in identity: login type (1 QQ) and the code sent with it. */
        public int type;
        public String code;
        public String nickName;
        public String avatar;
    }

    public static class Order {
        public String orderNo;
        public String openId;
        public JSONObject plan;
        public JSONObject channel;
        public long createTime;
        /** When the payment was confirmed; 0 while unpaid. No path of this server sets it. */
        public long paidTime;
    }

    /** Starts the server on localhost:port, or returns the one already running there. */
    public static synchronized AppServer start(int port) throws IOException {
        AppServer server = running.get(port);
        if (server == null) {
            server = new AppServer(port);
            server.http.start();
            running.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (AppServer.class) {
            http.stop(0);
            running.remove(port);
        }
    }

    private AppServer(int port) throws IOException {
        this.port = port;
        String file = System.getProperty("stub.server.data", "stubs/data/server.json");
        this.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), params(exchange), user(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply(FAILED, "服务器繁忙，请稍后再试", null);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** The reply for a path, or null for a path this server does not have. */
    JSONObject answer(String path, JSONObject params, User user) throws Exception {
        if ("/api/app/getInits".equals(path)) {
            JSONObject result = new JSONObject();
            result.put("vipInfos", data.getJSONArray("vipInfos"));
            result.put("payInfos", data.getJSONArray("payInfos"));
            result.put("configInfo", data.getJSONObject("configInfo"));
            result.put("qqInfo", data.getJSONObject("qqInfo"));
            result.put("userInfo", user == null ? new JSONObject() : userInfo(user, null));
            return reply(OK, "", result);
        } else if ("/api/app/login".equals(path)) {
            int type = params.getIntValue("type");
            String code = params.getString("code");
            if (code == null || code.isEmpty()) {
                return reply(FAILED, "登录失败，请重试", null);
            }
            User found = null;
            for (User u : users.values()) {
                if (u.type == type && code.equals(u.code)) {
                    found = u;
                    break;
                }
            }
            if (found == null) {
                found = new User();
                found.id = String.valueOf(++lastId);
                found.openId = randomHex(16);
                found.type = type;
                found.code = code;
                users.put(found.openId, found);
            }
            if (params.getString("nickName") != null) {
                found.nickName = params.getString("nickName");
            }
            if (params.getString("avatar") != null) {
                found.avatar = params.getString("avatar");
            }
            return reply(OK, "", userInfo(found, null));
        } else if ("/api/app/cancel".equals(path)) {
            if (user == null) {
                return reply(NEED_LOGIN, "请先登录", null);
            }
            users.remove(user.openId);
            return reply(OK, "", null);
        } else if ("/api/order/buy".equals(path)) {
            if (user == null) {
                return reply(NEED_LOGIN, "请先登录", null);
            }
            JSONObject plan = find("vipInfos", "id", params.getString("id"));
            JSONObject channel = find("payInfos", "appId", params.getString("appId"));
            if (plan == null || channel == null) {
                return reply(FAILED, "套餐或支付方式不存在，请重启软件后再试", null);
            }
            Order order = new Order();
            order.createTime = System.currentTimeMillis();
            order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.createTime))
                    + String.format("%06d", ++lastOrder);
            order.openId = user.openId;
            order.plan = plan;
            order.channel = channel;
            orders.put(order.orderNo, order);
            return reply(OK, "", channel.getIntValue("type") == 1 ? alipayOrder(order) : wechatOrder(order));
        } else if ("/api/order/query".equals(path) || "/api/order/report".equals(path)) {
            // A report only says the app's payment SDK answered paid; payment is not taken on its word.
            Order order = orders.get(String.valueOf(params.getString("orderNo")));
            if (order == null) {
                return reply(FAILED, "订单不存在", null);
            }
            User owner = users.get(order.openId);
            if (owner == null) {
                return reply(NEED_LOGIN, "请先登录", null);
            }
            return reply(OK, "", userInfo(owner, order));
        }
        return null;
    }

    /** The user's UserInfo; membership from the user's paid orders, orderStatus that of order. */
    JSONObject userInfo(User user, Order order) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.paidTime > 0 && o.openId.equals(user.openId)) {
                paid.add(o);
            }
        }
        Collections.sort(paid, new Comparator<Order>() {
            @Override
            public int compare(Order o1, Order o2) {
                return Long.compare(o1.paidTime, o2.paidTime);
            }
        });
        int vipType = 0;
        long start = 0, end = 0;
        for (Order o : paid) {
            if (o.paidTime > end) {
                start = o.paidTime;
            }
            end = Math.max(end, o.paidTime) + o.plan.getIntValue("valid") * DAY;
            if (vipType != 4000) {
                vipType = o.plan.getIntValue("type");
            }
        }
        JSONObject info = new JSONObject();
        info.put("id", user.id);
        info.put("openId", user.openId);
        info.put("nickName", user.nickName);
        info.put("avatar", user.avatar);
        info.put("vipType", vipType);
        info.put("vipStatus", paid.isEmpty() ? 0 : end > System.currentTimeMillis() ? 100 : 101);
        info.put("startTime", start);
        info.put("endTime", end);
        info.put("orderStatus", order != null && order.paidTime > 0 ? 1 : 0);
        return info;
    }

    /** Alipay: the order string the app hands to PayTask. */
    JSONObject alipayOrder(Order order) throws Exception {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.orderNo);
        biz.put("total_amount", String.format("%.2f", order.plan.getFloatValue("price")));
        biz.put("subject", order.plan.getString("name"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        String[][] fields = {
                {"app_id", order.channel.getString("appId")},
                {"biz_content", biz.toJSONString()},
                {"charset", "utf-8"},
                {"method", "alipay.trade.app.pay"},
                {"timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.createTime))},
                {"version", "1.0"}};
        StringBuilder orderString = new StringBuilder();
        for (String[] field : fields) {
            orderString.append(orderString.length() > 0 ? "&" : "").append(field[0]).append('=')
                    .append(URLEncoder.encode(field[1], "UTF-8"));
        }
        JSONObject result = new JSONObject();
        result.put("orderNo", order.orderNo);
        result.put("sign", orderString.toString());
        return result;
    }

    /** WeChat: the fields of the pay request the app sends to WeChat; sign is the MD5 of them (no merchant key here). */
    JSONObject wechatOrder(Order order) throws Exception {
        JSONObject result = new JSONObject();
        result.put("orderNo", order.orderNo);
        result.put("partnerId", order.channel.getString("partnerId"));
        result.put("prepayId", "wx" + randomHex(14));
        result.put("packageValue", "Sign=WXPay");
        result.put("nonceStr", randomHex(16));
        result.put("timeStamp", String.valueOf(order.createTime / 1000));
        String text = "appid=" + order.channel.getString("appId") + "&noncestr=" + result.getString("nonceStr")
                + "&package=Sign=WXPay&partnerid=" + result.getString("partnerId")
                + "&prepayid=" + result.getString("prepayId") + "&timestamp=" + result.getString("timeStamp");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        result.put("sign", sign.toString());
        return result;
    }

    JSONObject find(String list, String key, String value) {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject reply(int code, String msg, JSONObject result) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("content", result == null ? "" : AesUtil.encrypt(result.toJSONString()));
        return reply;
    }

    /** The request's parameters: form field content, AES of their JSON; empty when absent. */
    static JSONObject params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        for (String field : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("content=")) {
                return JSON.parseObject(AesUtil.decrypt(URLDecoder.decode(field.substring(8), "UTF-8")));
            }
        }
        return new JSONObject();
    }

    /** The user named by header openId (URL-encoded AES of the open id), or null. */
    User user(HttpExchange exchange) throws IOException {
        String openId = exchange.getRequestHeaders().getFirst("openId");
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        return users.get(AesUtil.decrypt(URLDecoder.decode(openId, "UTF-8")));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
