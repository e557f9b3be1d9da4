// Stand-in for the app's backend (its real server can't be had here): a small HTTP server on this
// machine that answers config requests from a data file and keeps the feedback that it receives.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * POST /config/get {configKey}: the key's value from the config file as JSON text, status 1; an
 * unknown key gets status 0. POST /feedback/add {content, ...}: appended to the feedback file as one
 * JSON line; without content it is refused with code 400. Answers are {code, data, message}.
 */
public final class BackendServer {
    private final Gson gson = new Gson();
    private final Path configFile;
    private final Path feedbackFile;
    private final HttpServer server;

    public BackendServer(int port, Path configFile, Path feedbackFile) throws IOException {
        this.configFile = configFile;
        this.feedbackFile = feedbackFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config/get", exchange -> answer(exchange, config(body(exchange))));
        server.createContext("/feedback/add", exchange -> answer(exchange, feedback(body(exchange))));
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject config(JsonObject request) throws IOException {
        JsonObject values = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        String key = request.has("configKey") ? request.get("configKey").getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("configKey", key);
        JsonElement value = values.get(key);
        data.addProperty("configValue", value == null ? null : value.isJsonPrimitive() ? value.getAsString() : gson.toJson(value));
        data.addProperty("status", value == null ? 0 : 1);
        return reply(200, data, value == null ? "no config under this key" : "ok");
    }

    private JsonObject feedback(JsonObject request) throws IOException {
        JsonElement content = request.get("content");
        if (content == null || content.isJsonNull() || content.getAsString().isBlank()) {
            return reply(400, null, "feedback content is empty");
        }
        Files.writeString(feedbackFile, gson.toJson(request) + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return reply(200, gson.toJsonTree("感谢您的反馈"), "ok");
    }

    private static JsonObject reply(int code, JsonElement data, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.add("data", data);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port (8765), config file (stubs/backend/config.json), feedback file (target/feedback.jsonl). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path config = Paths.get(args.length > 1 ? args[1] : "stubs/backend/config.json");
        Path feedback = Paths.get(args.length > 2 ? args[2] : "target/feedback.jsonl");
        new BackendServer(port, config, feedback).start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }
}
