/*
 * Stands in for the app's content server: a small HTTP server bound to localhost that answers the
 * app's endpoints (auth.php, feedback.php, classifications.php, channels.php, series.php,
 * videos.php) from the data file content.json and from what it is sent, and serves the thumbnails
 * the data names. Users, feedback and reports are kept in memory.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ContentServer {

    private static final String BASE_PATH = "/atfaltube/mobile/";
    private static final int PAGE_SIZE = 10;
    private static final String[] ENTITIES = {"classifications", "channels", "series", "tags"};
    private static final String[] THUMB_KEYS = {"classificationThumbUrl", "channelThumbUrl"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path thumbDir;
    private final Set<String> thumbs = new HashSet<>();

    // Mutable state, guarded by this object's lock.
    private final JsonObject data;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private long nextUserId = 1;

    public ContentServer(int port, Path dataDir) throws IOException {
        data = JsonParser.parseString(Files.readString(dataDir.resolve("content.json"))).getAsJsonObject();
        thumbDir = dataDir.resolve("thumbs");
        for (String entity : new String[] {"classifications", "channels", "videos"}) {
            for (JsonElement e : data.getAsJsonArray(entity)) {
                JsonObject record = e.getAsJsonObject();
                for (String key : new String[] {"classificationThumbUrl", "channelThumbUrl", "thumbUrl"}) {
                    if (record.has(key)) thumbs.add(record.get(key).getAsString());
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            Map<String, String> user = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                user.put(field.getKey(), field.getValue().getAsString());
            }
            users.put(user.get("userId"), user);
            nextUserId = Math.max(nextUserId, Long.parseLong(user.get("userId")) + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Copies of the user records: userId, email, role, status, registered, and paidUntil, serial, model when known. */
    public synchronized List<Map<String, String>> users() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> user : users.values()) copy.add(new LinkedHashMap<>(user));
        return copy;
    }

    /** Copies of the ratings and notes received, each the form fields as sent. */
    public synchronized List<Map<String, String>> feedback() {
        return copyOf(feedback);
    }

    /** Copies of the video reports received, each the form fields as sent. */
    public synchronized List<Map<String, String>> reports() {
        return copyOf(reports);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ContentServer contentServer = new ContentServer(port, dataDir);
        contentServer.start();
        System.out.println(contentServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : "";
            if (name.startsWith("thumbs/") && thumbs.contains(name.substring("thumbs/".length()))) {
                send(exchange, 200, "image/png", Files.readAllBytes(thumbDir.resolve(name.substring("thumbs/".length()))));
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String thumbBase = (host != null ? "http://" + host + BASE_PATH : baseUrl()) + "thumbs/";
            boolean post = "POST".equals(exchange.getRequestMethod());
            int status = 200;
            JsonObject reply;
            try {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                if (post) {
                    params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                reply = route(name, post, params, thumbBase);
                if (reply == null) {
                    status = 404;
                    reply = message("not found");
                }
            } catch (IllegalArgumentException e) {
                status = 422;
                reply = message(e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                reply = message(String.valueOf(e));
            }
            send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Answers one API request, or null for an unknown endpoint. */
    private synchronized JsonObject route(String name, boolean post, Map<String, String> params, String thumbBase) {
        switch (name) {
            case "auth.php":
                requirePost(post);
                return auth(params);
            case "feedback.php":
                requirePost(post);
                return storeFeedback(params);
            case "classifications.php":
            case "channels.php":
            case "series.php":
                String entity = name.substring(0, name.length() - ".php".length());
                return post ? upload(entity, params) : changedSince(entity, params, thumbBase);
            case "videos.php":
                return videos(params, thumbBase);
            default:
                return null;
        }
    }

    private JsonObject auth(Map<String, String> params) {
        if (params.containsKey("version")) {
            long sent = number(params, "version");
            long current = data.get("appVersion").getAsLong();
            JsonObject answer = new JsonObject();
            answer.addProperty("message", sent < current ? "update required: version " + current + " is out" : "up_to_date");
            return success(answer);
        }
        if (params.containsKey("last_modification_times")) {
            JsonArray times = new JsonArray();
            for (String entity : ENTITIES) {
                long max = 0;
                for (JsonElement e : data.getAsJsonArray(entity)) {
                    max = Math.max(max, e.getAsJsonObject().get("lastModification").getAsLong());
                }
                JsonObject time = new JsonObject();
                time.addProperty("entity", entity);
                time.addProperty("lastModification", max);
                times.add(time);
            }
            return success(times);
        }
        if (params.containsKey("user_status")) {
            Map<String, String> user = users.get(required(params, "user_id"));
            if (user == null) return failure("user_not_found");
            String status = params.get("user_status");
            user.put("status", status);
            if ("Paid".equals(status)) {
                user.put("paidUntil", today().plusDays(data.get("paidDays").getAsLong()).toString());
            }
            return success(null);
        }
        Map<String, String> user;
        String message = "loggedIn";
        if (params.containsKey("email")) {
            String email = params.get("email").trim();
            if (!EMAIL.matcher(email).matches()) return failure("Invalid email");
            user = null;
            for (Map<String, String> known : users.values()) {
                if (known.get("email").equalsIgnoreCase(email)) user = known;
            }
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("userId", String.valueOf(nextUserId++));
                user.put("email", email);
                user.put("role", "User");
                user.put("status", "Trial");
                user.put("registered", Instant.now().toString());
                users.put(user.get("userId"), user);
                message = "added";
            }
        } else if (params.containsKey("user_id")) {
            user = users.get(params.get("user_id"));
            if (user == null) return failure("user_not_found");
        } else {
            throw new IllegalArgumentException("auth.php needs email, user_id, version or last_modification_times");
        }
        for (String key : new String[] {"serial", "model"}) {
            if (params.containsKey(key)) user.put(key, params.get(key));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.addProperty("userId", user.get("userId"));
        answer.addProperty("role", user.get("role"));
        answer.addProperty("status", user.get("status"));
        answer.addProperty("membershipPeriod", membershipPeriod(user));
        return success(answer);
    }

    /** Days left as "+N" or "-N": to the paid-until date for Paid users, else to the end of the trial. */
    private String membershipPeriod(Map<String, String> user) {
        LocalDate end;
        if ("Paid".equals(user.get("status")) && user.containsKey("paidUntil")) {
            end = LocalDate.parse(user.get("paidUntil"));
        } else {
            end = Instant.parse(user.get("registered")).atZone(ZoneOffset.UTC).toLocalDate()
                    .plusDays(data.get("trialDays").getAsLong());
        }
        long days = ChronoUnit.DAYS.between(today(), end);
        return (days >= 0 ? "+" : "") + days;
    }

    private JsonObject storeFeedback(Map<String, String> params) {
        required(params, "user_id");
        if (params.containsKey("video_id")) {
            number(params, "reason_id");
            reports.add(new LinkedHashMap<>(params));
        } else if (params.containsKey("rating") || params.containsKey("notes")) {
            feedback.add(new LinkedHashMap<>(params));
        } else {
            throw new IllegalArgumentException("feedback.php needs rating, notes or video_id");
        }
        return success(null);
    }

    /** The records changed after last_sync, with their thumb file names made into URLs. */
    private JsonObject changedSince(String entity, Map<String, String> params, String thumbBase) {
        long lastSync = number(params, "last_sync");
        long lastModification = lastSync;
        JsonArray changed = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(entity)) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            long modified = record.get("lastModification").getAsLong();
            if (modified > lastSync) {
                for (String key : THUMB_KEYS) {
                    if (record.has(key)) record.addProperty(key, thumbBase + record.get(key).getAsString());
                }
                changed.add(record);
                lastModification = Math.max(lastModification, modified);
            }
        }
        JsonObject answer = success(changed);
        answer.addProperty("lastModification", lastModification);
        return answer;
    }

    /**
     * Takes the app's rows (id, modificationTime, isBlocked). A row newer than the stored record
     * with a different isBlocked sets it and moves the record's lastModification to the row's time.
     */
    private JsonObject upload(String entity, Map<String, String> params) {
        List<long[]> rows = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(required(params, "json_string")).getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                rows.add(new long[] {row.get("id").getAsLong(), row.get("modificationTime").getAsLong(),
                        row.get("isBlocked").getAsLong()});
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("json_string must be a list of rows with id, modificationTime and isBlocked");
        }
        for (long[] row : rows) {
            for (JsonElement e : data.getAsJsonArray(entity)) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("id").getAsLong() == row[0] && row[1] > record.get("lastModification").getAsLong()
                        && row[2] != record.get("isBlocked").getAsLong()) {
                    record.addProperty("isBlocked", row[2]);
                    record.addProperty("lastModification", row[1]);
                }
            }
        }
        return success(null);
    }

    /** A page of videos matching the filters sent; video_id asks for the videos related to that one. */
    private JsonObject videos(Map<String, String> params, String thumbBase) {
        long offset = number(params, "offset");
        if (offset < 0) throw new IllegalArgumentException("offset must not be negative");
        String search = params.containsKey("search") ? params.get("search").toLowerCase(Locale.ROOT) : null;
        Long classification = params.containsKey("classification") ? number(params, "classification") : null;
        Long series = params.containsKey("series") ? number(params, "series") : null;
        String channel = params.get("channel");
        String videoId = params.get("video_id");
        JsonObject current = null;
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("videoId").getAsString().equals(videoId)) current = e.getAsJsonObject();
        }
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject video = e.getAsJsonObject();
            if (search != null && !video.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search)) continue;
            if (classification != null && video.get("classification").getAsLong() != classification) continue;
            if (series != null && video.get("series").getAsLong() != series) continue;
            if (channel != null && !channel.equals(video.get("channelId").getAsString())) continue;
            if (videoId != null && (current == null || video == current || !related(video, current))) continue;
            matches.add(video);
        }
        JsonArray page = new JsonArray();
        for (int i = (int) Math.min(offset, matches.size()); i < Math.min(matches.size(), offset + PAGE_SIZE); i++) {
            JsonObject video = new JsonObject();
            video.addProperty("videoId", matches.get(i).get("videoId").getAsString());
            video.addProperty("title", matches.get(i).get("title").getAsString());
            video.addProperty("thumbUrl", thumbBase + matches.get(i).get("thumbUrl").getAsString());
            page.add(video);
        }
        return success(page);
    }

    /** Whether two videos share a series (0 is none), a channel or a classification. */
    private static boolean related(JsonObject a, JsonObject b) {
        long series = a.get("series").getAsLong();
        return (series != 0 && series == b.get("series").getAsLong())
                || a.get("channelId").equals(b.get("channelId"))
                || a.get("classification").getAsLong() == b.get("classification").getAsLong();
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    private static void requirePost(boolean post) {
        if (!post) throw new IllegalArgumentException("this endpoint takes a form POST");
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) throw new IllegalArgumentException("missing " + key);
        return value;
    }

    private static long number(Map<String, String> params, String key) {
        try {
            return Long.parseLong(required(params, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " must be a whole number");
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JsonObject success(JsonElement answer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        if (answer != null) reply.add("data", answer);
        return reply;
    }

    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error", error);
        return reply;
    }

    private static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    private static List<Map<String, String>> copyOf(List<Map<String, String>> records) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> record : records) copy.add(new LinkedHashMap<>(record));
        return copy;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
