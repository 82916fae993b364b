// Stand-in for the app's own backend server (it is not available and no registry serves it).
// A small local HTTP server answering the two calls the app makes: POST user/login and
// POST common/configs. The configs come from the classpath resource /backend_configs.json.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject configs;

    private BackendServer(HttpServer server, ExecutorService executor, JsonObject configs) {
        this.server = server;
        this.executor = executor;
        this.configs = configs;
    }

    /** Starts a server on the loopback address; port 0 picks any free port. */
    public static BackendServer start(int port) {
        final JsonObject configs = loadConfigs();
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind backend stand-in to port " + port, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stub");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        final BackendServer backend = new BackendServer(server, executor, configs);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });

        // The dispatcher thread takes its daemon flag from the thread that starts it, so it is
        // started from a daemon thread: a test JVM can then exit without calling stop().
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backend;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        System.out.println(backend.url());
        // The server threads are daemons, so the main thread keeps the process alive.
        Thread.currentThread().join();
    }

    private static JsonObject loadConfigs() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend_configs.json");
        if (in == null) {
            throw new IllegalStateException("classpath resource /backend_configs.json not found");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /backend_configs.json", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"/user/login".equals(path) && !"/common/configs".equals(path)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            JsonObject body;
            try {
                JsonElement parsed = GSON.fromJson(readBody(exchange), JsonElement.class);
                if (parsed == null || !parsed.isJsonObject()) {
                    sendJson(exchange, result(400, "请求参数格式错误", null));
                    return;
                }
                body = parsed.getAsJsonObject();
            } catch (JsonParseException e) {
                sendJson(exchange, result(400, "请求参数格式错误", null));
                return;
            }

            if ("/user/login".equals(path)) {
                login(exchange, body);
            } else {
                sendJson(exchange, result(200, "success", configs));
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        String userName;
        String password;
        try {
            userName = stringField(body, "userName");
            password = stringField(body, "password");
        } catch (RuntimeException e) {
            sendJson(exchange, result(400, "请求参数格式错误", null));
            return;
        }
        if (isBlank(userName) || isBlank(password)) {
            sendJson(exchange, result(400, "用户名或密码不能为空", null));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", userName);
        data.put("token", UUID.randomUUID().toString());
        data.put("vip", false);
        sendJson(exchange, result(200, "登录成功", data));
    }

    private static String stringField(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.getAsString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, Object payload) throws IOException {
        byte[] bytes = GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
    }
}
