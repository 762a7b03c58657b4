// Stand-in for the push server (https://push.example/push/device) and the stats server
// (https://stats.example/push/event), which can't be had here: one JDK HttpServer on this machine
// that keeps the device profiles it is sent (by iid) and the events, answering 200 to a JSON body
// and 400 to anything else. Runs and tests route the two hosts to it (see the README).
package example.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push/device", exchange -> answer(exchange, true));
        server.createContext("/push/event", exchange -> answer(exchange, false));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean profile) throws IOException {
        int status = 400;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("POST".equals(exchange.getRequestMethod())) {
                if (profile) profiles.put(body.optString("iid"), body); else events.add(body);
                status = 200;
            }
        } catch (Exception e) {
            // not JSON: 400
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("push and stats stand-in on http://127.0.0.1:" + server.port());
    }
}
