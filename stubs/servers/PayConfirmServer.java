/*
 * Replacement for the payment confirmation server that com.netease.payconfirm calls. It keeps the
 * events that wait for confirmation (state 0 waiting, 1 confirmed, 2 cancelled, and the text shown
 * to the user) and answers form posts to /event/detail, /event/confirm and /event/cancel with JSON
 * {success, code, message, data}; /event/add (event_id, content) and addEvent let a run add events.
 */
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PayConfirmServer {
    private static final class Event {
        int state;
        String content;
    }

    private final Map<String, Event> events = new HashMap<>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public PayConfirmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/event/", this::handle);
        server.start();
    }

    /** The base url to give Config.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an event that waits for confirmation. */
    public synchronized void addEvent(String eventId, String content) {
        Event event = new Event();
        event.content = content;
        events.put(eventId, event);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String action = exchange.getRequestURI().getPath().substring("/event/".length());
        byte[] body = new Gson().toJson(answer(action, params.get("event_id"), params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> answer(String action, String eventId, Map<String, String> params) {
        if (action.equals("add") && eventId != null) {
            addEvent(eventId, params.get("content"));
            return result(0, "ok", null);
        }
        Event event = eventId == null ? null : events.get(eventId);
        if (event == null) {
            return result(1404, "event not found", null);
        }
        if (action.equals("detail")) {
            return result(0, "ok", event);
        }
        if (!action.equals("confirm") && !action.equals("cancel")) {
            return result(404, "no such request: " + action, null);
        }
        if (event.state == 1) {
            return result(1500, "event already confirmed", null);
        }
        if (event.state == 2) {
            return result(1501, "event already cancelled", null);
        }
        event.state = action.equals("confirm") ? 1 : 2;
        return result(0, "ok", null);
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", code == 0);
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
