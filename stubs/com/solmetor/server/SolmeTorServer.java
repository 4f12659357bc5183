/*
 * Answers form POSTs by path from static state: a per-device uid map that survives stop and start,
 * an order counter, and a paying flag that stop resets. Request handling goes through the
 * synchronized answer method.
 */
package com.solmetor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SolmeTor account and payment server, with the Google Play store behind it:
 * a small HTTP server at the SDK's base URL setting. Every answer is JSON with "code" (0: success), "msg" and "data".
 * A blank server id has no activities configured.
 */
public class SolmeTorServer {
    /** id, type (0: in-app, 1: subscription), price */
    private static final String[][] CATALOGUE = {
            {"gem_60", "0", "$0.99"}, {"gem_300", "0", "$4.99"}, {"gem_980", "0", "$14.99"},
            {"vip_month", "1", "$9.99"}, {"vip_year", "1", "$99.99"}};

    private static final Map<String, String> uids = new HashMap<>();
    private static HttpServer server;
    private static String baseUrl;
    private static boolean paying;
    private static int orders;

    public static void start(String url) throws IOException {
        URI uri = URI.create(url);
        baseUrl = url;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = answer(exchange.getRequestURI().getPath(),
                        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public static void stop() {
        server.stop(0);
        paying = false;
    }

    /** Only a test's own call lets a payment through; until then every order is answered unpaid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static synchronized JSONObject answer(String path, Map<String, String> form) {
        Map<String, Object> data = new HashMap<>();
        switch (path) {
            case "/login":
                String device = form.get("device_id");
                if (device == null || device.isEmpty()) {
                    return result(1, "device_id is missing", null);
                }
                if (!uids.containsKey(device)) {
                    uids.put(device, String.valueOf(100001 + uids.size()));
                }
                data.put("uid", uids.get(device));
                data.put("userName", "player" + uids.get(device));
                data.put("gameToken", UUID.randomUUID().toString().replace("-", ""));
                return result(0, "ok", new JSONObject(data));
            case "/activity/config":
                JSONArray activities = new JSONArray();
                if (!String.valueOf(form.get("server_id")).isEmpty()) {
                    data.put("url", baseUrl + "activity?server_id=" + form.get("server_id") + "&role_id=" + form.get("role_id")
                            + "&language=" + form.get("language"));
                    activities.put(new JSONObject(data));
                }
                return result(0, "ok", activities);
            case "/products":
                List<String> ids = Arrays.asList(String.valueOf(form.get("product_ids")).split(","));
                JSONArray products = new JSONArray();
                for (String[] item : CATALOGUE) {
                    if (ids.contains(item[0]) && item[1].equals(form.get("type"))) {
                        data = new HashMap<>();
                        data.put("productId", item[0]);
                        data.put("type", item[1]);
                        data.put("price", item[2]);
                        products.put(new JSONObject(data));
                    }
                }
                return result(0, "ok", products);
            case "/pay":
                if (!paying) {
                    return result(2, "unpaid: the purchase was not completed", null);
                }
                data.put("order_id", "SO" + (++orders));
                data.put("cp_order_id", form.get("CP_ORDER_ID"));
                return result(0, "ok", new JSONObject(data));
            default:
                return result(404, "unknown path " + path, null);
        }
    }

    private static JSONObject result(int code, String msg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return new JSONObject(result);
    }
}
