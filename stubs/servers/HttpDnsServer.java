/*
 * Replacement for the HTTP-DNS server that com.netease.ntunisdk.httpdns.HttpDNSProxy asks (an
 * outside server): GET /d?host=a,b answers {"a": [ip, ...], "b": []} from its host table.
 */
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsServer {
    private final HttpServer server;

    /** Listens on 127.0.0.1:port (0 picks a free port) and answers from hosts (name to addresses). */
    public HttpDnsServer(int port, Map<String, List<String>> hosts) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/d", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, List<String>> answer = new LinkedHashMap<>();
            if (query != null && query.startsWith("host=")) {
                String names = URLDecoder.decode(query.substring(5), "UTF-8");
                for (String name : names.split(",")) {
                    answer.put(name, hosts.getOrDefault(name.toLowerCase(), Collections.emptyList()));
                }
            }
            byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.isEmpty() ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** A host table in the form of /etc/hosts: an address, then its names; '#' starts a comment. */
    public static Map<String, List<String>> readHosts(Path file) throws IOException {
        Map<String, List<String>> hosts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                hosts.computeIfAbsent(fields[i].toLowerCase(), k -> new ArrayList<>()).add(fields[0]);
            }
        }
        return hosts;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
