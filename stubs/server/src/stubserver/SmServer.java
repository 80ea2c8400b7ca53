/* Stand-in for the app's server (stubs/server): the real server can't be had, so this small
 * in-memory server answers the paths the app calls below BaseNetConfig.GET_URL_NEW. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds 127.0.0.1 only, serves everything under /sm/, and hands each path to the handler of its
 * family. Uploaded files are served back under the path their upload answered.
 */
public class SmServer {

    /** One server path: answers the request with the body text. */
    interface Route {
        String handle(Http.Req req);
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile Store store;
    private volatile Map<String, Route> routes;

    private SmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        reset();
        server.createContext("/sm/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0 = a free port). */
    public static SmServer start(int port) {
        try {
            SmServer s = new SmServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("服务器启动失败: " + e.getMessage(), e);
        }
    }

    /** Forgets what the app posted: the state starts again from the seed data. */
    public synchronized void reset() {
        Store seeded = new Store(baseUrl());
        Map<String, Route> r = new HashMap<>();
        new AccountHandler(seeded, r);
        new QuestionHandler(seeded, r);
        new TestHandler(seeded, r);
        new SocialHandler(seeded, r);
        new MasterHandler(seeded, r);
        new MiscHandler(seeded, r);
        new LaunchHandler(seeded, r);
        routes = r;
        store = seeded;
    }

    /** The app's GET_URL_NEW for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sm/";
    }

    /** Stores the app's latest version (as android_client_update.html compares it) and serves its package. */
    public void setLatestVersion(int code, String name, boolean force) {
        synchronized (store) {
            store.setLatestVersion(code, name, force ? "yes" : "no");
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        SmServer s = start(port);
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/sm/".length());
            byte[] body = Http.readAll(ex.getRequestBody());
            byte[] file = store.file(path);
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, file, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                return;
            }
            Http.Req req = new Http.Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Content-Type"));
            req.host = ex.getRequestHeaders().getFirst("Host");
            String answer;
            synchronized (store) {
                answer = route.handle(req);
            }
            send(ex, 200, answer.getBytes(StandardCharsets.UTF_8),
                    answer.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Http.fail("服务器错误").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
