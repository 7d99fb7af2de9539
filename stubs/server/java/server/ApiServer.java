/*
 * Stand-in for the event app's API server, which can't be had here. It serves one app's data from
 * the files in stubs/server/data (each a JSON object of tables; rows of one table in several files
 * are joined), answers the paths the app calls from that data and from what the app posted before,
 * and keeps what is posted (in memory, for as long as it runs). Each area's paths are in a class
 * of its own, registered below.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {

    /** One API path: the request's parameters in, the JSON reply out. */
    public interface Handler {
        JsonElement handle(Map<String, String> params);
    }

    public static final String DATA_DIR = "stubs/server/data";

    /** The event data, table name to rows; posted rows are added here. */
    public final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    public ApiServer() throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DATA_DIR), "*.json")) {
            for (Path file : files) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                        table(table.getKey()).addAll(table.getValue().getAsJsonArray());
                    }
                }
            }
        }
        CoreApi.register(this);
        ProfileApi.register(this);
        AgendaApi.register(this);
        QuestionsApi.register(this);
        PollsApi.register(this);
        CheckinApi.register(this);
        ChatApi.register(this);
        FormsApi.register(this);
        PlacesApi.register(this);
        LeadsApi.register(this);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** The rows of a table whose column has the value. */
    public JsonArray rows(String table, String column, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(column);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    public JsonObject first(String table, String column, String value) {
        JsonArray found = rows(table, column, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** A reply the app reads as done: status "200" and the data. */
    public static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "200");
        reply.add("data", data);
        return reply;
    }

    public static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** Starts on the port (0 for any free one) of 127.0.0.1; the base URL the app is to use is returned. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9).split(";")[0], params);
        } else {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        // The signed-in user that the app's session names, unless the call names one itself.
        if (exchange.getRequestHeaders().containsKey("X-User-Id")) {
            params.putIfAbsent("userid", exchange.getRequestHeaders().getFirst("X-User-Id"));
        }
        Handler handler = handlers.get(path);
        JsonElement reply;
        int status = 200;
        if (handler == null) {
            status = 404;
            reply = error("Unknown path " + path);
        } else {
            synchronized (this) {
                reply = handler.handle(params);
            }
        }
        // A handler's plain text reply (a JSON string) goes out as that text.
        String text = reply.isJsonPrimitive() ? reply.getAsString() : reply.toString();
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A multipart form's parts: a text part's value, or a file part's file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                String value = file.find() ? file.group(1) : part.substring(end + 4, part.length() - 2);
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on the port of the app's api_base_url setting until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println("API stand-in at " + new ApiServer().start(port));
        Thread.currentThread().join();
    }
}
