/*
 * Replacement for the LBS server that com.netease.ntunisdk.SdkAmapLocation calls (an outside
 * server; UNISDK_LBS_URL points at it). It keeps the position that each player sends and answers
 * JSON {respCode, respMsg} under /v1/:
 * - POST /v1/location keeps the caller's position;
 * - POST /v1/neighbor keeps it too and adds "results": the other players, each {user, location:
 *   {lat, log}}, nearest first, within `distance` metres and reported in the last `period` seconds
 *   (each when given), from `cursor` on, at most `limit`.
 * The caller is the body's user (roleid, else uid, else udid) at the query's lat and log. Other
 * methods answer 404.
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class LbsServer {
    private static final class Player {
        JsonObject user;
        double lat, log;
        long time;
    }

    private final Map<String, Player> players = new HashMap<>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public LbsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** The value for UNISDK_LBS_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps the position of the player with this role id, as /v1/location does. */
    public void report(String roleid, double lat, double log) {
        JsonObject user = new JsonObject();
        user.addProperty("roleid", roleid);
        report(roleid, user, lat, log);
    }

    private synchronized Player report(String id, JsonObject user, double lat, double log) {
        Player p = new Player();
        p.user = user;
        p.lat = lat;
        p.log = log;
        p.time = System.currentTimeMillis();
        players.put(id, p);
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : null == raw ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String method = exchange.getRequestURI().getPath().substring("/v1/".length());
        Map<String, Object> answer = answer(method, query, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) answer.get("respCode") == 0 ? 200 : (Integer) answer.get("respCode"), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String method, Map<String, String> query, JsonObject body) {
        if (!method.equals("location") && !method.equals("neighbor")) {
            return result(404, "no such method");
        }
        JsonObject user = body.has("user") ? body.getAsJsonObject("user") : new JsonObject();
        String id = null;
        for (String key : new String[] {"roleid", "uid", "udid"}) {
            if (null == id && user.has(key)) {
                id = user.get(key).getAsString();
            }
        }
        if (null == id || !query.containsKey("lat") || !query.containsKey("log")) {
            return result(400, "no user or location");
        }
        Player me = report(id, user, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("log")));
        Map<String, Object> answer = result(0, "suc");
        if (method.equals("neighbor")) {
            answer.put("results", neighbours(me, query));
        }
        return answer;
    }

    private synchronized List<Map<String, Object>> neighbours(Player me, Map<String, String> query) {
        double distance = Double.parseDouble(query.getOrDefault("distance", "0"));
        long period = Long.parseLong(query.getOrDefault("period", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "0"));
        return players.values().stream()
                .filter(p -> p != me)
                .filter(p -> distance <= 0 || metres(me, p) <= distance)
                .filter(p -> period <= 0 || me.time - p.time <= period * 1000)
                .sorted(Comparator.comparingDouble(p -> metres(me, p)))
                .skip(Long.parseLong(query.getOrDefault("cursor", "0")))
                .limit(limit > 0 ? limit : Long.MAX_VALUE)
                .map(p -> {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("lat", p.lat);
                    location.put("log", p.log);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("user", p.user);
                    item.put("location", location);
                    return item;
                })
                .collect(Collectors.toList());
    }

    /** Great-circle distance in metres. */
    private static double metres(Player a, Player b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLog = Math.toRadians(b.log - a.log);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLog / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("respCode", code);
        answer.put("respMsg", message);
        return answer;
    }
}
