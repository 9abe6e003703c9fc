package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import standin.parts.BasePart;
import standin.parts.HomePart;
import standin.parts.BuildingPart;
import standin.parts.IssuePart;
import standin.parts.PlatformMessagePart;
import standin.parts.ContactPart;
import standin.parts.LocationPart;
import standin.parts.MoodLogPart;
import standin.parts.PatrolPart;
import standin.parts.ServiceRecordPart;
import standin.parts.WorkPart;
import standin.parts.ModuleStatisticPart;
import standin.parts.UserSettingPart;
import standin.parts.WebPart;

/**
 * Stand-in for the platform backend the app talks to (it can't be had here): a small HTTP server
 * on 127.0.0.1 with its data in memory, seeded from JSON files; every answer is computed from that
 * data and the request. GET and POST, urlencoded or multipart (uploads are stored and served back
 * at /files/...), a session cookie set by the login.
 *
 * How to add a part of the backend:
 * 1. Write standin/parts/XxxPart.java implementing Part: register(routes, store) calls
 *    store.load("xxx") for its seed and routes.on(path, call -> ...) for each path (the value of
 *    the app's R.string.action_* string); routes.open(...) for a path usable before login.
 * 2. Put its seed data in stubs/server/src/main/resources/standin/xxx.json: {"table": [rows...]}.
 *    Tables are shared by name ("users", "orgs", "dictItems" come from base.json).
 * 3. Add one line "new XxxPart()," to PARTS below.
 * In a handler: call.param/intParam/params, call.files(), call.user() (the logged-in user's row),
 * call.page(list) for paged lists, then call.json(...), call.text("true") or call.fail(status, msg).
 *
 * Run alone: java -cp target/test-classes:&lt;gson jar&gt; standin.StandInServer [port]
 */
public class StandInServer {
    /** The app's R.string.port_d. */
    public static final int DEFAULT_PORT = 18080;

    private static Part[] parts() {
        return new Part[]{
                new BasePart(),
                new HomePart(),
                new IssuePart(),
                new PlatformMessagePart(),
                new ContactPart(),
                new LocationPart(),
                new BuildingPart(),
                new MoodLogPart(),
                new ServiceRecordPart(),
                new PatrolPart(),
                new WorkPart(),
                new ModuleStatisticPart(),
                new UserSettingPart(),
                new WebPart(),
        };
    }

    private final Store store = new Store();
    private final Routes routes = new Routes();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandInServer() {
        for (Part part : parts()) {
            part.register(routes, store);
        }
    }

    public Store store() {
        return store;
    }

    /** Starts on 127.0.0.1:port (0 = a free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::dispatch);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, store, sessions);
            String path = call.path();
            Routes.Handler handler = routes.handlers.get(path);
            if (path.startsWith("/files/")) {
                Call.Upload file = store.file(path.split("/")[2]);
                if (file == null) {
                    call.fail(404, "文件不存在");
                } else {
                    call.send(200, file.contentType, file.data);
                }
            } else if (handler == null) {
                call.fail(404, "no such path: " + path);
            } else if (routes.needsLogin.get(path) && call.user() == null) {
                call.fail(401, "登录已失效，请重新登录");
            } else {
                handler.handle(call);
                if (!call.answered()) {
                    call.text("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] message = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, message.length);
            exchange.getResponseBody().write(message);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }
}
