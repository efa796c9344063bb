// Stand-in backend (see BackendServer): the order endpoints. Orders and their state are kept in memory.
package com.zentelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class OrderRoutes {
    private OrderRoutes() {
    }

    /** Order states, as PayOrderResult reads them. */
    static final int PENDING = 10, PAID = 20, FAILED = 30, CLOSED = 40;

    static final class Order {
        String mergeOrderId;
        String cpOrderId;
        String accountNum;
        String productCode;
        String payMethod;
        String purchaseToken;
        volatile int state = PENDING;
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        server.route("order/createOrder", (body, headers) -> createOrder(body));
        server.route("order/overseaOrderConfirm", OrderRoutes::confirm);
        server.route("order/queryPayResult", (body, headers) -> Store.signatureOk(body, headers)
                ? queryPayResult(body) : Envelope.fail(1014, "invalid signature"));
        // The web pay channel's notice of the outcome (orderState 20, 30 or 40) of a pending order.
        server.route("order/payNotify", (body, headers) -> payNotify(body));
    }

    /** LorveRaOrderUtils: the fields signed as md5(sorted "k=urlencoded(v)&" + pay key), plus thirdChannelId and componentId. */
    private static Object createOrder(JsonObject body) {
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("thirdChannelId") && !e.getKey().equals("componentId")) {
                signed.put(e.getKey(), e.getValue().getAsString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        if (!Store.md5(text + Store.PAY_KEY).equals(str(body, "sign"))) {
            return Envelope.fail(1014, "invalid signature");
        }
        if (str(body, "cpOrderId").isEmpty() || str(body, "productCode").isEmpty()) {
            return Envelope.fail(1018, "missing cpOrderId or productCode");
        }
        if (!Store.USERS.containsKey(str(body, "accountNum"))) {
            return Envelope.fail(1031, "account does not exist");
        }
        for (Order o : ORDERS.values()) {
            if (o.cpOrderId.equals(str(body, "cpOrderId"))) {
                return Envelope.fail(2001, "order exists");
            }
        }
        Order order = new Order();
        order.mergeOrderId = "MO" + System.currentTimeMillis() + NEXT_ID.getAndIncrement();
        order.cpOrderId = str(body, "cpOrderId");
        order.accountNum = str(body, "accountNum");
        order.productCode = str(body, "productCode");
        order.payMethod = str(body, "payMethod");
        ORDERS.put(order.mergeOrderId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mergeOrderId", order.mergeOrderId);
        data.put("cpOrderId", order.cpOrderId);
        data.put("content", "");
        return Envelope.ok(data);
    }

    /**
     * OverseasOrderTaskClient: {orderInfoJson: URL-encoded ticket}, Authorization md5("orderInfoJson=<it>&timestamp=<t>&" + app
     * key). A Google ticket for the order's account and product pays the order. Answered as OrderResponse reads it.
     */
    private static Object confirm(JsonObject body, Map<String, String> headers) {
        String orderInfoJson = str(body, "orderInfoJson");
        String auth = Store.md5("orderInfoJson=" + orderInfoJson + "&timestamp=" + headers.get("timestamp") + "&" + Store.LOGIN_KEY);
        if (!auth.equals(headers.get("authorization"))) {
            return orderAnswer(1014, "invalid signature");
        }
        if (orderInfoJson.isEmpty()) {
            return orderAnswer(1018, "missing ticket");
        }
        JsonObject ticket = JsonParser.parseString(URLDecoder.decode(orderInfoJson, StandardCharsets.UTF_8)).getAsJsonObject();
        Order order = ORDERS.get(str(ticket, "mergeOrderId"));
        if (order == null) {
            return orderAnswer(2002, "order does not exist");
        }
        // Only the ticket's own fields are compared with the order. Any non-empty purchaseToken is
        // taken as given, with no check against Google Play's server-side purchase verification.
        if (!"google_ch".equals(str(ticket, "payMethod")) || str(ticket, "purchaseToken").isEmpty()
                || !order.accountNum.equals(str(ticket, "accountNum")) || !order.productCode.equals(str(ticket, "productId"))) {
            return orderAnswer(1019, "ticket does not match the order");
        }
        if (order.state != PENDING && !str(ticket, "purchaseToken").equals(order.purchaseToken)) {
            return orderAnswer(2001, "order already settled");
        }
        order.purchaseToken = str(ticket, "purchaseToken");
        order.state = PAID;
        return orderAnswer(0, "success");
    }

    /** WebPayBillingProvider polls it: MiniResponse data {orderState, mergeOrderId}. */
    private static Object queryPayResult(JsonObject body) {
        Order order = ORDERS.get(str(body, "mergeOrderId"));
        if (order == null) {
            return Envelope.fail(2002, "order does not exist");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderState", order.state);
        data.put("mergeOrderId", order.mergeOrderId);
        return Envelope.ok(data);
    }

    private static Object payNotify(JsonObject body) {
        Order order = ORDERS.get(str(body, "mergeOrderId"));
        int state = body.has("orderState") ? body.get("orderState").getAsInt() : 0;
        if (order == null) {
            return Envelope.fail(2002, "order does not exist");
        }
        if (order.state != PENDING || (state != PAID && state != FAILED && state != CLOSED)) {
            return Envelope.fail(1019, "order not pending or state not 20, 30 or 40");
        }
        order.state = state;
        return Envelope.ok(null);
    }

    private static Map<String, Object> orderAnswer(int ret, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("tars_ret", ret);
        answer.put("message", message);
        return answer;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
