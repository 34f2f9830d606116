/*
 * Replacement for the identity check's server (com.netease.gl.glidentify) and for the JF
 * refresh endpoint that SdkAiDetect calls; HTTPS on 127.0.0.1 (Tls). Every answer is HTTP 200
 * with JSON {code, message, result}; code 200 is success.
 *   POST /v1/face/init     (header Cer-Token: the game's token) opens a session: its token, the face
 *                          action (action, maxTime in s), hasMask and a random colour sequence
 *                          (rgbList of r, g, b, time, step_time in ms); 804 for a forbidden token.
 *   POST /v1/face/upload   {token, video (base64), faceFrames, ...}: the verdict passes when the video
 *                          is not empty and faceFrames saw each issued colour, by its index.
 *   POST /v1/face/result   {token}: status 1 while no video came, 2 with pass and message after.
 *   POST /refresh_realname_status  the JF refresh: 200 when X-Client-Sign is the HMAC-SHA256, keyed
 *                          with the JF log key, of method, path and body (plus X-Gas-Nonce and
 *                          X-Gas-Timestamp when sent), else 401.
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class IdentifyServer {
    private static final class Session {
        final List<int[]> colours = new ArrayList<>();
        Boolean pass;
        String message;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> forbidden = new HashSet<>();
    private final String jfKey;
    private final HttpsServer server;

    /** Starts the server on 127.0.0.1 (port 0 takes a free port); jfKey signs the JF refresh. */
    public IdentifyServer(int port, String jfKey) throws Exception {
        this.jfKey = jfKey;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host for HttpConstant.setHost and the UNISDK_JF_GAS3_URL of the UniSDK config. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A token that init refuses (804) from now on. */
    public synchronized void forbid(String gameToken) {
        forbidden.add(gameToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        try {
            JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = answer(path, exchange, body, json);
        } catch (RuntimeException e) {
            answer = result(400, "bad request: " + e.getMessage(), null);
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized Map<String, Object> answer(String path, HttpExchange exchange, String body, JsonObject json) {
        if (path.endsWith("/refresh_realname_status")) {
            return refresh(exchange, path, body);
        }
        if (path.equals("/v1/face/init")) {
            return init(exchange.getRequestHeaders().getFirst("Cer-Token"));
        }
        Session session = sessions.get(string(json, "token"));
        if (session == null) {
            return result(401, "no such session", null);
        }
        if (path.equals("/v1/face/upload")) {
            String video = string(json, "video");
            session.pass = video != null && Base64.getDecoder().decode(video).length > 0
                    && sawEachColour(session, string(json, "faceFrames"));
            session.message = session.pass ? "verified" : "the colour check failed";
            return result(200, "ok", null);
        }
        if (path.equals("/v1/face/result")) {
            Map<String, Object> verdict = new LinkedHashMap<>();
            verdict.put("status", session.pass == null ? 1 : 2);
            verdict.put("pass", Boolean.TRUE.equals(session.pass));
            verdict.put("message", session.message);
            return result(200, "ok", verdict);
        }
        return result(404, "no such request: " + path, null);
    }

    private Map<String, Object> init(String gameToken) {
        if (gameToken == null || gameToken.isEmpty()) {
            return result(401, "no token", null);
        }
        if (forbidden.contains(gameToken)) {
            return result(804, "forbidden", null);
        }
        Session session = new Session();
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, session);
        List<Map<String, Object>> rgbList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int[] rgb = {random.nextInt(256), random.nextInt(256), random.nextInt(256)};
            session.colours.add(rgb);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("r", rgb[0]);
            item.put("g", rgb[1]);
            item.put("b", rgb[2]);
            item.put("time", 600);
            item.put("step_time", 200);
            rgbList.add(item);
        }
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("action", 0);
        action.put("maxTime", 30);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("actionInfo", action);
        data.put("hasMask", false);
        data.put("rgbList", rgbList);
        return result(200, "ok", data);
    }

    /** faceFrames: {"frames": [{"index", "r", "g", "b", ...}]}, one or more frames per colour shown. */
    private static boolean sawEachColour(Session session, String faceFrames) {
        if (faceFrames == null) {
            return false;
        }
        JsonArray frames = JsonParser.parseString(faceFrames).getAsJsonObject().getAsJsonArray("frames");
        for (int i = 0; i < session.colours.size(); i++) {
            int[] rgb = session.colours.get(i);
            boolean seen = false;
            for (JsonElement element : frames) {
                JsonObject frame = element.getAsJsonObject();
                seen |= frame.get("index").getAsInt() == i && frame.get("r").getAsInt() == rgb[0]
                        && frame.get("g").getAsInt() == rgb[1] && frame.get("b").getAsInt() == rgb[2];
            }
            if (!seen) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> refresh(HttpExchange exchange, String path, String body) {
        String nonce = exchange.getRequestHeaders().getFirst("X-Gas-Nonce");
        String timestamp = exchange.getRequestHeaders().getFirst("X-Gas-Timestamp");
        String src = exchange.getRequestMethod().toUpperCase() + path + body
                + (nonce == null ? "" : nonce + timestamp);
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean signed = hmacSha256(src).equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"));
        answer.put("code", signed ? 200 : 401);
        answer.put("subcode", 0);
        return answer;
    }

    private String hmacSha256(String src) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jfKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("result", data);
        return result;
    }
}
