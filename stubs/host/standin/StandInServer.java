// Stand-in for the app's content server, which cannot be had: a small HTTP server (the JDK's own)
// over the data set in stubs/data (read relative to the working directory, the project folder).
// Every answer is computed from the request and the data; links are absolute, built from the
// request's Host header. Tests start it on a free port with start(0).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    static final int PAGE_SIZE = 10;
    static final Path DATA = Paths.get("stubs", "data").toAbsolutePath();

    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        StandInServer standIn = new StandInServer(server, executor);
        server.createContext("/", standIn::handle);
        server.setExecutor(executor);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/subcategories")) {
                sendJson(exchange, subcategories(exchange));
            } else if (method.equals("POST") && path.equals("/videos")) {
                sendJson(exchange, videos(exchange));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** GET /subcategories?catid=48: the sub-categories of that category ("%" or none: all). */
    private JsonObject subcategories(HttpExchange exchange) throws IOException {
        String catid = query(exchange).getOrDefault("catid", "%");
        JsonArray msg = new JsonArray();
        for (JsonElement element : catalog().getAsJsonArray("subcategories")) {
            JsonObject sub = element.getAsJsonObject().deepCopy();
            if (matches(catid, sub.get("category").getAsString())) {
                sub.addProperty("image_url", fileUrl(exchange, sub.get("image_url").getAsString()));
                msg.add(sub);
            }
        }
        return answer(msg);
    }

    /** POST /videos {"app","page","catid","subcatid"}: one page (1-based) of that sub-category's videos. */
    private JsonObject videos(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = new Gson().fromJson(body, JsonObject.class);
        int page = request.has("page") ? request.get("page").getAsInt() : 1;
        String catid = request.has("catid") ? request.get("catid").getAsString() : "%";
        String subcatid = request.has("subcatid") ? request.get("subcatid").getAsString() : "%";
        JsonObject catalog = catalog();
        Map<String, String> categoryOfSub = new HashMap<>();
        for (JsonElement element : catalog.getAsJsonArray("subcategories")) {
            JsonObject sub = element.getAsJsonObject();
            categoryOfSub.put(sub.get("id").getAsString(), sub.get("category").getAsString());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            String sub = video.get("subcatid").getAsString();
            String category = categoryOfSub.get(sub);
            if (matches(subcatid, sub) && matches(catid, category)) {
                JsonObject out = new JsonObject();
                out.addProperty("id", video.get("id").getAsString());
                out.addProperty("title", video.get("title").getAsString());
                out.addProperty("category", category);
                for (String key : new String[]{"video_thumb", "video_link", "video_zip"}) {
                    out.addProperty(key, fileUrl(exchange, video.get(key).getAsString()));
                }
                found.add(out);
            }
        }
        JsonArray msg = new JsonArray();
        found.stream().skip((long) Math.max(page - 1, 0) * PAGE_SIZE).limit(PAGE_SIZE).forEach(msg::add);
        return answer(msg);
    }

    /** GET /files/<path>: a file of stubs/data/files, or templates/<title>.zip made from stubs/data/templates/<title>/. */
    private void sendFile(HttpExchange exchange, String relative) throws IOException {
        if (relative.startsWith("templates/") && relative.endsWith(".zip")) {
            String title = relative.substring("templates/".length(), relative.length() - ".zip".length());
            Path folder = DATA.resolve("templates").resolve(title).normalize();
            if (folder.getParent().equals(DATA.resolve("templates")) && Files.isDirectory(folder)) {
                send(exchange, 200, "application/zip", zip(folder, title));
                return;
            }
        } else {
            Path file = DATA.resolve("files").resolve(relative).normalize();
            if (file.startsWith(DATA.resolve("files")) && Files.isRegularFile(file)) {
                send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A zip whose one top folder is title/, holding the template folder's files. */
    static byte[] zip(Path folder, String title) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
            for (Path path : walk.sorted().collect(Collectors.toList())) {
                String inside = folder.relativize(path).toString().replace('\\', '/');
                String name = inside.isEmpty() ? title + "/" : title + "/" + inside + (Files.isDirectory(path) ? "/" : "");
                zip.putNextEntry(new ZipEntry(name));
                if (Files.isRegularFile(path)) Files.copy(path, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject catalog() throws IOException {
        return new Gson().fromJson(Files.readString(DATA.resolve("catalog.json")), JsonObject.class);
    }

    private static boolean matches(String wanted, String value) {
        return wanted.equals("%") || wanted.equals(value);
    }

    private static JsonObject answer(JsonArray msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("msg", msg);
        return answer;
    }

    /** The absolute URL of a file under /files/, each path segment percent-encoded. */
    private String fileUrl(HttpExchange exchange, String relative) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port();
        List<String> segments = new ArrayList<>();
        for (String segment : relative.split("/")) {
            segments.add(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return "http://" + host + "/files/" + String.join("/", segments);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
