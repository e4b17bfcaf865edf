// Stand-in for a forum's server (the real one is outside code that can't be had here): a JDK-only HTTP
// server that reads a plain-text data file (its format is described at the top of sample-data.txt) and
// computes every answer from that data and from the calls it gets. A call is a POST of form fields to
// /<action>; with a right "username" and "password" it is a signed-in call, which marks the user active.
// The answer is JSON {"success": ..., "message": ..., "data": ...}; /avatar?id= serves a user's avatar.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ForumServer {
    private static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    private final Map<String, String> settings = new HashMap<>();
    /** Each record's fields as the data file gives them, less the record's kind. */
    private final List<String[]> users = new ArrayList<>(), threads = new ArrayList<>(), posts = new ArrayList<>(),
            messages = new ArrayList<>(), conversations = new ArrayList<>();
    /** A user's id, or a guest's address, to the time of the last call. */
    private final Map<String, Long> lastSeen = new HashMap<>(), guestsSeen = new HashMap<>();
    private HttpServer server;

    public ForumServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] record = line.split("\\s*\\|\\s*", -1);
            String[] fields = java.util.Arrays.copyOfRange(record, 1, record.length);
            switch (record[0]) {
                case "forum":
                    for (String setting : fields) {
                        settings.put(setting.split("=")[0], setting.split("=")[1]);
                    }
                    break;
                case "user":
                    users.add(fields);
                    lastSeen.put(fields[0], time(fields[4]));
                    break;
                case "thread":
                    threads.add(fields);
                    break;
                case "post":
                    posts.add(fields);
                    break;
                case "message":
                    messages.add(fields);
                    break;
                case "conversation":
                    conversations.add(fields);
                    break;
                default:
                    throw new IOException("Unknown record: " + line);
            }
        }
    }

    /** Starts serving on 127.0.0.1 at the port, or a free one for 0; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the server: java forumserver.ForumServer DATA_FILE PORT */
    public static void main(String[] args) throws IOException {
        new ForumServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
            form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (action.equals("avatar")) {
                String[] user = find(null, form.get("id"));
                // Every avatar is a generated 48 by 48 PNG filled with the color from the user's
                // sixth field, not a stored picture.
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics graphics = image.getGraphics();
                graphics.setColor(Color.decode(user[5]));
                graphics.fillRect(0, 0, 48, 48);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, "image/png", png.toByteArray());
                return;
            }
            String[] me = find(form.get("username"), null);
            if (me != null && !me[2].equals(form.get("password"))) {
                me = null;
            }
            long now = System.currentTimeMillis();
            if (me != null) {
                lastSeen.put(me[0], now);
            } else {
                guestsSeen.put(exchange.getRemoteAddress().getAddress().getHostAddress(), now);
            }
            Object answer = answer(action, form, me, now, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("success", !(answer instanceof String));
            json.put(answer instanceof String ? "message" : "data", answer);
            send(exchange, "application/json", json(json).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, "application/json", ("{\"success\":false,\"message\":" + json(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data of the answer, or a String: the message of a refusal. */
    private Object answer(String action, Map<String, String> form, String[] me, long now, String address) {
        switch (action) {
            case "forum":
                return settings;
            case "signin":
                return me != null ? user(me, address) : "Wrong user name or password.";
            case "signup": {
                String name = form.getOrDefault("username", ""), password = form.getOrDefault("password", ""), email = form.getOrDefault("email", "");
                if (!"1".equals(settings.get("registrationEnabled"))) {
                    return "Registration is closed.";
                } else if (name.isEmpty() || password.isEmpty() || email.isEmpty()) {
                    return "Please fill in the user name, password and e-mail.";
                } else if (find(name, null) != null) {
                    return "The user name " + name + " is taken.";
                }
                String id = String.valueOf(users.stream().mapToInt(u -> Integer.parseInt(u[0])).max().orElse(0) + 1);
                // A new account always gets the same grey color and no custom fields, and it
                // follows nobody.
                String today = LocalDateTime.now(ZoneOffset.UTC).toString().substring(0, 16).replace('T', ' ');
                String[] user = {id, name, password, today, today, "#9E9E9E", "", ""};
                // New accounts live only in memory. The data file is never written, so a restarted
                // server forgets them.
                users.add(user);
                lastSeen.put(id, now);
                return user(user, address);
            }
            case "statistics": {
                Map<String, Object> statistics = new LinkedHashMap<>();
                statistics.put("totalThreads", threads.size());
                statistics.put("totalPosts", posts.size());
                statistics.put("totalMembers", users.size());
                // The activity window is fixed at 30 days. The windows for online members and
                // guests, set in online and the line below, are fixed at 15 minutes; none is read
                // from the forum settings.
                statistics.put("activeMembers", users.stream().filter(u -> now - lastSeen.get(u[0]) <= 30 * DAY).count());
                statistics.put("totalOnline", users.stream().filter(u -> online(u, now)).count());
                statistics.put("guestOnline", guestsSeen.values().stream().filter(t -> now - t <= 15 * MINUTE).count());
                return statistics;
            }
            case "profile": {
                String[] user = find(form.get("name"), form.get("id"));
                if (user == null) {
                    return "Unknown user.";
                }
                Map<String, Object> profile = user(user, address);
                profile.put("online", online(user, now));
                profile.put("lastActivity", lastSeen.get(user[0]));
                profile.put("registerDate", time(user[3]));
                profile.put("postCount", posts.stream().filter(p -> p[2].equals(user[0])).count());
                profile.put("followingCount", ids(user[7]).size());
                profile.put("followerCount", users.stream().filter(u -> ids(u[7]).contains(user[0])).count());
                List<Map<String, Object>> fields = new ArrayList<>();
                for (String field : user[6].split(";")) {
                    if (field.contains("=")) {
                        fields.add(item("label", field.substring(0, field.indexOf('=')), "value", field.substring(field.indexOf('=') + 1)));
                    }
                }
                profile.put("customFields", fields);
                return profile;
            }
            case "started":
            case "replies": {
                String[] user = find(form.get("name"), form.get("id"));
                if (user == null) {
                    return "Unknown user.";
                }
                boolean started = action.equals("started");
                return items(posts.stream().filter(p -> p[2].equals(user[0]) && opens(p) == started)
                        .map(p -> item("title", thread(p)[2], "text", p[4])));
            }
            case "messages":
                if (me == null) {
                    return "Please sign in.";
                }
                return items(messages.stream().filter(m -> m[2].equals(me[0]))
                        .map(m -> item("subject", m[3], "from", find(null, m[1])[1])));
            case "conversations":
                if (me == null) {
                    return "Please sign in.";
                }
                return items(conversations.stream().filter(c -> ids(c[2]).contains(me[0]))
                        .map(c -> item("title", c[1], "members", ids(c[2]).stream().map(id -> find(null, id)[1]).collect(Collectors.joining(", ")))));
            case "members":
                return items(users.stream().map(u -> item("name", u[1], "status", online(u, now) ? "online" : "offline")));
            case "search": {
                if (me == null && !"1".equals(settings.get("searchEnabled"))) {
                    return "Search is for members only.";
                }
                String query = form.getOrDefault("query", "").toLowerCase();
                if (query.isEmpty()) {
                    return "Please enter a search term.";
                }
                return items(posts.stream().filter(p -> p[4].toLowerCase().contains(query) || thread(p)[2].toLowerCase().contains(query))
                        .map(p -> item("title", thread(p)[2], "text", p[4])));
            }
            default:
                return "Unknown action " + action + ".";
        }
    }

    /** The user with this name, or else with this id; null when there is none. */
    private String[] find(String name, String id) {
        for (String[] user : users) {
            if (name != null ? user[1].equalsIgnoreCase(name) : user[0].equals(id)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> user(String[] user, String address) {
        Map<String, Object> json = item("id", user[0], "name", user[1]);
        json.put("avatarUrl", address + "/avatar?id=" + user[0]);
        return json;
    }

    private boolean online(String[] user, long now) {
        return now - lastSeen.get(user[0]) <= 15 * MINUTE;
    }

    private String[] thread(String[] post) {
        return threads.stream().filter(t -> t[0].equals(post[1])).findFirst().get();
    }

    /** Whether the post is its thread's first, the one that opens it. */
    private boolean opens(String[] post) {
        return posts.stream().filter(p -> p[1].equals(post[1])).findFirst().get() == post;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static long time(String date) {
        return LocalDateTime.parse(date.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static Map<String, Object> item(String key1, Object value1, String key2, Object value2) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put(key1, value1);
        item.put(key2, value2);
        return item;
    }

    private static Map<String, Object> items(java.util.stream.Stream<Map<String, Object>> items) {
        Map<String, Object> data = new HashMap<>();
        data.put("items", items.collect(Collectors.toList()));
        return data;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (pair.contains("=")) {
                    form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        } else if (value instanceof List) {
            return ((List<?>) value).stream().map(ForumServer::json).collect(Collectors.joining(",", "[", "]"));
        } else if (value instanceof String) {
            StringBuilder json = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return json.append('"').toString();
        }
        return String.valueOf(value);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
