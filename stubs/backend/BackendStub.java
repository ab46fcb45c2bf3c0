/*
 * Stand-in for the app's backend server, which is not available here. A small HTTP server on
 * the JDK's HttpServer: it keeps users with their loan and paid EMIs from a data file
 * (stubs/backend-data.json), answers the loan lookup from that data, and records what the app
 * sends for tokens, offline codes, acknowledgements and removals. Only the endpoints the app's
 * jobs call are served. Each handled request is printed.
 *
 * Run alone: java -cp <test classes>:<gson jar> backend.BackendStub [port] [data file]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, String> offlineCodes = new LinkedHashMap<>();
    private final List<JsonObject> acknowledgements = new ArrayList<>();
    private final Map<String, JsonObject> removals = new LinkedHashMap<>();
    private final List<String> handled = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public BackendStub(int port, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/users/", this::handle);
    }

    public static BackendStub start(int port, File dataFile) throws IOException {
        BackendStub stub = new BackendStub(port, dataFile);
        stub.server.start();
        System.out.println("[backend] listening on http://localhost:" + port + "/");
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, String> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    public synchronized Map<String, String> offlineCodes() {
        return new LinkedHashMap<>(offlineCodes);
    }

    public synchronized List<JsonObject> acknowledgements() {
        return new ArrayList<>(acknowledgements);
    }

    public synchronized Map<String, JsonObject> removals() {
        return new LinkedHashMap<>(removals);
    }

    /** Each handled request as "METHOD path body -> status". */
    public List<String> handled() {
        return new ArrayList<>(handled);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        int code = 200;
        String method = exchange.getRequestMethod();
        synchronized (this) {
            if ("GET".equals(method) && path.equals("/users/getDealerByUserId")) {
                reply = dealerByUserId(query(exchange, "userId"));
            } else if ("POST".equals(method) && path.equals("/users/token")) {
                reply = record(parse(body), "id", "token", tokens);
            } else if ("POST".equals(method) && path.equals("/users/userTokenUpdate/")) {
                reply = record(parse(body), "userId", "newValidationKey", offlineCodes);
            } else if ("POST".equals(method) && path.equals("/users/storeUserResponse")) {
                acknowledgements.add(parse(body));
                reply = status("S", "Response stored");
            } else if ("POST".equals(method) && path.startsWith("/users/remove/")) {
                String userId = path.substring("/users/remove/".length());
                if (users.containsKey(userId)) {
                    removals.put(userId, parse(body));
                    reply = status("S", "Removal requested");
                } else {
                    reply = status("F", "User not found");
                }
            } else {
                code = 404;
                reply = status("F", "No such endpoint");
            }
        }
        String line = method + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : " " + body) + " -> " + reply.get("status").getAsString();
        handled.add(line);
        System.out.println("[backend] " + line);
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The loan with its first EMI date counted back from today, the paid EMIs, and the dealer.
     */
    private JsonObject dealerByUserId(String userId) {
        JsonObject user = userId == null ? null : users.get(userId);
        if (user == null) {
            return status("F", "User not found");
        }
        JsonObject loan = user.getAsJsonObject("loan").deepCopy();
        LocalDate firstEmi = LocalDate.now().minusMonths(user.get("firstEmiMonthsAgo").getAsLong());
        loan.addProperty("firstEMIDate", firstEmi.toString());
        JsonArray emis = new JsonArray();
        long paid = 0;
        int month = 0;
        for (JsonElement amount : user.getAsJsonArray("paidEmis")) {
            JsonObject emi = new JsonObject();
            emi.addProperty("emiAmount", amount.getAsString());
            emi.addProperty("emiDate", firstEmi.plusMonths(month++).toString());
            emis.add(emi);
            paid += amount.getAsLong();
        }
        loan.addProperty("dueAmount", String.valueOf(loan.get("loanAmount").getAsLong() - paid));

        JsonObject data = new JsonObject();
        data.add("loan", loan);
        data.add("Emis", emis);
        for (String key : new String[]{"userId", "name", "phone", "imei", "shop", "dealerQRImage", "phoneLockScreen", "authentication"}) {
            if (user.has(key)) {
                data.add(key, user.get(key));
            }
        }
        JsonObject reply = status("S", "Details found");
        reply.add("data", data);
        return reply;
    }

    /** Keeps the value under valueKey for the known user named under idKey. */
    private JsonObject record(JsonObject json, String idKey, String valueKey, Map<String, String> into) {
        String userId = text(json, idKey);
        String value = text(json, valueKey);
        if (userId == null || !users.containsKey(userId) || value == null) {
            return status("F", "Unknown user or missing value");
        }
        into.put(userId, value);
        return status("S", "Saved");
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend-data.json");
        start(port, data);
    }
}
