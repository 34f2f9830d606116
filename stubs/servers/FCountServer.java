package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Replaces the outside servers of the fcount SDK on this machine, over HTTPS on 127.0.0.1: its
 * config API (POST /sdk/project_config, the app key in X-Auth-Token) and its event collector
 * (POST /collect, a JSON array of events, gzipped when X-Content-Encoding says so). It keeps the
 * events that it receives so that a run can read them back (events(), or GET /collect).
 */
public final class FCountServer {
    private final Gson gson = new Gson();
    private final HttpsServer server;
    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();

    /** The credentials that the config API hands out for one app key. */
    private record Project(String token, String secret) {
    }

    public FCountServer(int port) throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        server.createContext("/sdk/project_config", this::config);
        server.createContext("/collect", this::collect);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAppKey(String appKey) {
        projects.put(appKey, new Project(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
    }

    /** The key's config then answers "unauthorized", and the collector takes no more of its events. */
    public void revoke(String appKey) {
        projects.remove(appKey);
        revoked.add(appKey);
    }

    public List<JsonObject> events() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String appKey = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        Project project = appKey == null ? null : projects.get(appKey);
        JsonObject reply = new JsonObject();
        if (project != null) {
            JsonObject data = new JsonObject();
            data.addProperty("proxima_url", url() + "/collect");
            data.addProperty("proxima_auth_user", appKey);
            data.addProperty("proxima_auth_token", project.token());
            data.addProperty("project_name", appKey);
            data.addProperty("project_secret", project.secret());
            reply.addProperty("status", "ok");
            reply.add("data", data);
        } else if (revoked.contains(appKey)) {
            reply.addProperty("status", "unauthorized");
        } else {
            respond(exchange, 404, "{\"status\":\"unknown app key\"}");
            return;
        }
        respond(exchange, 200, reply.toString());
    }

    private void collect(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            respond(exchange, 200, gson.toJson(events));
            return;
        }
        String user = exchange.getRequestHeaders().getFirst("X-Auth-User");
        Project project = user == null ? null : projects.get(user);
        if (project == null || !project.token().equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
            respond(exchange, 401, "{\"status\":\"unauthorized\"}");
            return;
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("X-Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JsonArray batch = gson.fromJson(new InputStreamReader(body, StandardCharsets.UTF_8), JsonArray.class);
        for (JsonElement element : batch) {
            JsonObject event = element.getAsJsonObject();
            if (!user.equals(event.get("project").getAsString())
                    || !project.secret().equals(event.get("secret").getAsString())) {
                respond(exchange, 403, "{\"status\":\"wrong project or secret\"}");
                return;
            }
        }
        batch.forEach(element -> events.add(element.getAsJsonObject()));
        respond(exchange, 200, "{\"status\":\"ok\"}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
