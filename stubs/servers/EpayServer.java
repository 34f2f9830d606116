package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the epay server (the real one is outside this project). It answers POSTs of a
 * JSON body to "/<name>.htm" with {retcode, retdesc, ...}: "000000" and the path's payload, or the
 * code and text of what it refused. Every request must name a session of an account in the store
 * ("sessionId"). Each part of the SDK adds its paths with a register(EpayServer) class of its own,
 * called in the constructor.
 */
public class EpayServer {
    public final EpayStore store = new EpayStore();
    private final Map<String, Path> paths = new HashMap<>();
    private HttpServer http;

    public EpayServer() {
        EpayCorePaths.register(this);
        EpayCardPaths.register(this);
        EpayWalletPaths.register(this);
        EpayPayPaths.register(this);
    }

    public void add(String name, Path path) {
        paths.put(name, path);
    }

    /** Starts on 127.0.0.1 (port 0: any free port); returns the base address, ending in "/". */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            Path path = paths.get(exchange.getRequestURI().getPath().substring(1));
            if (path == null) {
                throw new Refused("000404", "没有这个接口");
            }
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            EpayStore.Account account;
            synchronized (store) {
                account = store.sessions.get(EpayStore.str(body, "sessionId"));
                if (account == null) {
                    throw new Refused("000101", "登录已失效，请重新登录");
                }
                answer = path.answer(account, body);
            }
            answer.addProperty("retcode", "000000");
            answer.addProperty("retdesc", "成功");
        } catch (Refused e) {
            answer = new JsonObject();
            answer.addProperty("retcode", e.code);
            answer.addProperty("retdesc", e.getMessage());
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("retcode", "000400");
            answer.addProperty("retdesc", "请求有误");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One path: its payload for the account's request, or Refused. Runs under the store's lock. */
    public interface Path {
        JsonObject answer(EpayStore.Account account, JsonObject request) throws Refused;
    }

    /** A request the server turns down: its retcode and retdesc. */
    public static class Refused extends Exception {
        public final String code;

        public Refused(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
