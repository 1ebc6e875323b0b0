// Stand-in for the ad server, used by the tests and the example. It is not the real service: it
// answers each path with the JSON it was given for that path, answers any other post with an
// empty 200, and keeps every body posted to it. It listens on a free loopback port.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubAdServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> received = new ConcurrentHashMap<>();

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers requests to the path ("/init", "/rewarded_video", …) with this JSON.
     */
    public StubAdServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /**
     * The bodies posted to the path, oldest first.
     */
    public List<byte[]> received(String path) {
        List<byte[]> bodies = received.get(path);
        return bodies == null ? new ArrayList<byte[]>() : new ArrayList<>(bodies);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            body.write(buffer, 0, read);
        }
        String answer = answers.get(path);
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null && !"POST".equals(exchange.getRequestMethod()) ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        synchronized (received) {
            List<byte[]> bodies = received.get(path);
            if (bodies == null) {
                bodies = new ArrayList<>();
                received.put(path, bodies);
            }
            bodies.add(body.toByteArray());
        }
    }
}
