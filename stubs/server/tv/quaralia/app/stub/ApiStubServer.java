// Stand-in for the app's API server (see shared/API.md): serves every endpoint from the data in
// api-data.json and in-memory state, computing each reply from the request.
package tv.quaralia.app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ApiStubServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String DATA_RESOURCE = "/api-data.json";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private final HttpServer server;
    private final ExecutorService executor;

    private final List<Item> items = new ArrayList<>();
    private final JSONArray categories;
    private final JSONArray widgets;
    private final List<Slot> schedule = new ArrayList<>();

    private final Map<String, Deque<Failure>> failures = new ConcurrentHashMap<>();
    private final Map<String, Integer> idsByToken = new HashMap<>();
    private final Map<Integer, String> namesById = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private int lastMessageId;

    private ApiStubServer(int port) throws IOException {
        JSONObject data = loadData();
        long now = nowSeconds();
        try {
            loadItems(data.getJSONArray("items"), now);
            loadSchedule(data.getJSONArray("tvprogram"));
            loadChat(data.getJSONArray("chat"), now);
            categories = data.getJSONArray("categories");
            widgets = data.getJSONArray("widgets");
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_RESOURCE + ": " + e.getMessage(), e);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stub on port " + port + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The next request to path (e.g. "news" or "/chat/send") gets this status and body instead. */
    public void failNext(String path, int status, String body) {
        failures.computeIfAbsent(normalize(path), k -> new ArrayDeque<>())
                .add(new Failure(status, body == null ? "" : body));
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("API stub listening on http://127.0.0.1:" + stub.port() + "/");
        new CountDownLatch(1).await();
    }

    // ---- data loading

    private static JSONObject loadData() throws IOException {
        try (InputStream in = ApiStubServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException(DATA_RESOURCE + " is not on the classpath");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(DATA_RESOURCE + " is not a JSON object: " + e.getMessage(), e);
        }
    }

    private void loadItems(JSONArray source, long now) throws JSONException {
        Set<String> links = new HashSet<>();
        Set<Long> dates = new HashSet<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject json = new JSONObject(source.getJSONObject(i).toString());
            long date = json.has("date_public")
                    ? json.getLong("date_public")
                    : now - json.getLong("age_minutes") * 60;
            json.remove("age_minutes");
            json.put("date_public", date);
            String link = json.getString("link");
            if (!links.add(link)) {
                throw new JSONException("duplicate link " + link);
            }
            // the app's BaseModel.equals compares date_public only
            if (!dates.add(date)) {
                throw new JSONException("duplicate date_public " + date + " at " + link);
            }
            items.add(new Item(json.getInt("type"), date, link, json.optBoolean("top"), json));
        }
        items.sort(Comparator.comparingLong((Item it) -> it.date).reversed());
    }

    private void loadSchedule(JSONArray source) throws JSONException {
        for (int i = 0; i < source.length(); i++) {
            JSONObject e = source.getJSONObject(i);
            schedule.add(new Slot(LocalTime.parse(e.getString("time"), HH_MM),
                    e.getString("name_ru"), e.getString("name_uk")));
        }
        schedule.sort(Comparator.comparing((Slot s) -> s.time));
        if (schedule.isEmpty() || !schedule.get(0).time.equals(LocalTime.MIDNIGHT)) {
            throw new JSONException("the tvprogram template must start at 00:00");
        }
    }

    private void loadChat(JSONArray source, long now) throws JSONException {
        List<JSONObject> seeds = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject s = source.getJSONObject(i);
            JSONObject m = new JSONObject();
            m.put("bid", s.getInt("bid"));
            m.put("user_name", s.getString("user_name"));
            m.put("message", s.getString("message"));
            m.put("time", now - s.getLong("age_minutes") * 60);
            m.put("channel", s.optString("channel", "0"));
            seeds.add(m);
        }
        seeds.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("time")));
        for (JSONObject m : seeds) {
            m.put("id", ++lastMessageId);
            messages.add(m);
        }
    }

    // ---- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = normalize(ex.getRequestURI().getPath());
            Failure failure = takeFailure(path);
            if (failure != null) {
                send(ex, failure.status, failure.body);
                return;
            }
            int status = 200;
            String reply;
            try {
                reply = route(ex.getRequestMethod(), path, raw);
            } catch (ApiError e) {
                status = e.status;
                reply = error(e.status, e.getMessage());
            } catch (Exception e) {
                status = 500;
                reply = error(500, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            send(ex, status, reply);
        } finally {
            ex.close();
        }
    }

    private String route(String method, String path, byte[] raw) throws JSONException {
        switch (path) {
            case "news":
                return list(post(method, raw), t -> t >= 1 && t <= 3, false);
            case "articles":
                return list(post(method, raw), t -> t == 2, false);
            case "blogs":
                return list(post(method, raw), t -> t == 3, false);
            case "videos":
                return list(post(method, raw), t -> t == 4, false);
            case "programs":
                return list(post(method, raw), t -> t == 5, false);
            case "top":
                return list(post(method, raw), t -> t >= 1 && t <= 3, true);
            case "related":
                return related(post(method, raw));
            case "categories":
                get(method);
                return categories.toString();
            case "tvprogram":
                get(method);
                return tvProgram().toString();
            case "widgets":
                get(method);
                return widgets.toString();
            case "auth":
                return auth(post(method, raw));
            case "chat/messages":
                return chatMessages(post(method, raw));
            case "chat/send":
                return chatSend(post(method, raw));
            default:
                throw new ApiError(404, "no such endpoint: /" + path);
        }
    }

    private String list(JSONObject req, Predicate<Integer> type, boolean topOnly) {
        long before = longParam(req, "date", Long.MAX_VALUE);
        long count = longParam(req, "count", Integer.MAX_VALUE);
        if (count < 0) {
            throw new ApiError(400, "count must not be negative");
        }
        JSONArray out = new JSONArray();
        for (Item it : items) {
            if (out.length() >= count) {
                break;
            }
            if (type.test(it.type) && it.date < before && (!topOnly || it.top)) {
                out.put(it.json);
            }
        }
        return out.toString();
    }

    private String related(JSONObject req) {
        String link = req.optString("link", "");
        Item self = null;
        for (Item it : items) {
            if (it.link.equals(link)) {
                self = it;
            }
        }
        long type;
        if (req.has("type")) {
            type = longParam(req, "type", 0);
        } else if (self != null) {
            type = self.type;
        } else {
            throw new ApiError(400, "related needs a type or a known link");
        }
        JSONArray out = new JSONArray();
        for (Item it : items) {
            if (it.type == type && !it.link.equals(link)) {
                out.put(it.json);
            }
        }
        return out.toString();
    }

    private JSONObject tvProgram() throws JSONException {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        JSONObject week = new JSONObject();
        for (int d = 0; d < 7; d++) {
            LocalDate day = sunday.plusDays(d);
            JSONArray entries = new JSONArray();
            for (int i = 0; i < schedule.size(); i++) {
                Slot slot = schedule.get(i);
                long start = startOf(day, slot.time, zone);
                long end = i + 1 < schedule.size()
                        ? startOf(day, schedule.get(i + 1).time, zone)
                        : day.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1; // the app compares times of day: midnight would read as 00:00
                JSONObject e = new JSONObject();
                e.put("name_ru", slot.nameRu);
                e.put("name_uk", slot.nameUk);
                e.put("time", slot.time.format(HH_MM));
                e.put("time_start_unix", start);
                e.put("time_end_unix", end);
                entries.put(e);
            }
            week.put(String.valueOf(d), entries);
        }
        return week;
    }

    private static long startOf(LocalDate day, LocalTime time, ZoneId zone) {
        if (time.equals(LocalTime.MIDNIGHT)) {
            return day.atStartOfDay(zone).toEpochSecond();
        }
        return day.atTime(time).atZone(zone).toEpochSecond();
    }

    private synchronized String auth(JSONObject req) throws JSONException {
        String token = req.optString("token", "").trim();
        if (token.isEmpty()) {
            throw new ApiError(400, "token is required");
        }
        Integer id = idsByToken.get(token);
        if (id == null) {
            id = idsByToken.size() + 1;
            String name = req.optString("name", "").trim();
            idsByToken.put(token, id);
            namesById.put(id, name.isEmpty() ? "Глядач " + id : name);
        }
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", namesById.get(id));
        return out.toString();
    }

    private synchronized String chatMessages(JSONObject req) {
        long after = longParam(req, "after", 0);
        JSONArray out = new JSONArray();
        for (JSONObject m : messages) {
            if (m.optLong("id") > after) {
                out.put(m);
            }
        }
        return out.toString();
    }

    private synchronized String chatSend(JSONObject req) throws JSONException {
        int user;
        try {
            user = (int) longParam(req, "user", -1);
        } catch (ApiError e) {
            user = -1;
        }
        if (!namesById.containsKey(user)) {
            throw new ApiError(403, "unknown user");
        }
        String text = req.optString("message", "");
        if (text.trim().isEmpty()) {
            throw new ApiError(400, "message is empty");
        }
        JSONObject m = new JSONObject();
        m.put("id", ++lastMessageId);
        m.put("bid", user);
        m.put("user_name", namesById.get(user));
        m.put("message", text);
        m.put("time", nowSeconds());
        m.put("channel", "0");
        messages.add(m);
        return m.toString();
    }

    // ---- helpers

    private static JSONObject post(String method, byte[] raw) {
        if (!"POST".equalsIgnoreCase(method)) {
            throw new ApiError(405, method + " not allowed, use POST");
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
        } catch (JSONException e) {
            // reported below
        }
        throw new ApiError(400, "the body must be a JSON object");
    }

    private static void get(String method) {
        if (!"GET".equalsIgnoreCase(method)) {
            throw new ApiError(405, method + " not allowed, use GET");
        }
    }

    /** Reads a whole number given as a JSON number or as text. */
    private static long longParam(JSONObject req, String key, long fallback) {
        Object value = req.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return fallback;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                throw new ApiError(400, key + " is not a number: " + text);
            }
        }
    }

    private Failure takeFailure(String path) {
        Deque<Failure> queue = failures.get(path);
        if (queue == null) {
            return null;
        }
        synchronized (queue) {
            return queue.poll();
        }
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        int start = 0;
        int end = p.length();
        while (start < end && p.charAt(start) == '/') {
            start++;
        }
        while (end > start && p.charAt(end - 1) == '/') {
            end--;
        }
        return p.substring(start, end);
    }

    private static String error(int status, String message) {
        try {
            JSONObject e = new JSONObject();
            e.put("status", status);
            e.put("error", message == null ? "" : message);
            return e.toString();
        } catch (JSONException e) {
            return "{\"status\":" + status + "}";
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static final class Item {
        final int type;
        final long date;
        final String link;
        final boolean top;
        final JSONObject json;

        Item(int type, long date, String link, boolean top, JSONObject json) {
            this.type = type;
            this.date = date;
            this.link = link;
            this.top = top;
            this.json = json;
        }
    }

    private static final class Slot {
        final LocalTime time;
        final String nameRu;
        final String nameUk;

        Slot(LocalTime time, String nameRu, String nameUk) {
            this.time = time;
            this.nameRu = nameRu;
            this.nameUk = nameUk;
        }
    }

    private static final class Failure {
        final int status;
        final String body;

        Failure(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
