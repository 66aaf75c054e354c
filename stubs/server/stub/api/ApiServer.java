// Stands in for the photo-sharing service's private web API (i.instagram.com/api/v1/) and its media
// host, so runs and tests work offline on 127.0.0.1. Every answer comes from the data file read at
// start and from the request's Cookie header.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ApiServer {

    // Same rule as the app: a non-empty sessionid and a numeric ds_user_id.
    private static final Pattern SESSION_ID = Pattern.compile("(^|;)\\s*sessionid=[^;\\s]");
    private static final Pattern USER_ID = Pattern.compile("(^|;)\\s*ds_user_id=\\d+\\s*(;|$)");

    private final Gson gson = new Gson();
    private final JsonArray accounts;
    private final File mediaDir;
    private final HttpServer server;

    private ApiServer(File dataFile, int port) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            accounts = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("accounts");
        }
        mediaDir = new File(dataFile.getAbsoluteFile().getParentFile(), "media");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/v1/", this::api);
        server.createContext("/media/", this::media);
        server.start();
    }

    /** Serves dataFile on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(File dataFile, int port) throws IOException {
        return new ApiServer(dataFile, port);
    }

    public String baseUrl() {
        return root() + "api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: the data file and, optionally, the port. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + server.baseUrl());
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void api(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // Only the cookie's shape is checked. Any non-empty sessionid with a numeric ds_user_id
        // passes, and which user it names changes no answer, unlike the Instagram API, which
        // accepts only sessions it issued.
        if (cookie == null || !SESSION_ID.matcher(cookie).find() || !USER_ID.matcher(cookie).find()) {
            send(exchange, 403, map("message", "login_required", "status", "fail"));
            return;
        }
        // e.g. "feed/user/1001/reel_media" -> [feed, user, 1001, reel_media]
        String[] p = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        String route = p.length == 2 ? p[0] + "/" + p[1] : p.length == 3 ? p[0] + "/*/" + p[2]
                : p.length == 4 ? p[0] + "/" + p[1] + "/*/" + p[3] : "";
        JsonObject account;
        switch (route) {
            case "feed/reels_tray":
                List<Object> tray = new ArrayList<>();
                for (JsonElement a : accounts) {
                    if (a.getAsJsonObject().getAsJsonArray("stories").size() > 0) {
                        tray.add(map("user", user(a.getAsJsonObject())));
                    }
                }
                send(exchange, 200, map("status", "ok", "tray", tray));
                return;
            case "feed/user/*/reel_media":
                account = find("pk", p[2]);
                if (account == null) break;
                List<Object> items = new ArrayList<>();
                for (JsonElement story : account.getAsJsonArray("stories")) {
                    items.add(item(account, story.getAsJsonObject()));
                }
                send(exchange, 200, map("status", "ok", "items", items));
                return;
            case "users/*/info":
            case "users/*/usernameinfo":
                account = find(p[2].equals("info") ? "pk" : "username", p[1]);
                if (account == null) break;
                send(exchange, 200, map("status", "ok", "user", user(account)));
                return;
        }
        send(exchange, 404, map("message", "User not found", "status", "fail"));
    }

    /** GET /media/<width>/<file>: the bytes of media/<file>; the width only varies the URL. */
    private void media(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().split("/");
        File file = new File(mediaDir, p[p.length - 1]);
        if (p.length != 4 || !file.isFile()) {
            send(exchange, 404, map("message", "Not found", "status", "fail"));
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream");
        write(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private JsonObject find(String key, String value) {
        for (JsonElement a : accounts) {
            if (a.getAsJsonObject().get(key).getAsString().equals(value)) return a.getAsJsonObject();
        }
        return null;
    }

    private Map<String, Object> user(JsonObject a) {
        return map("pk", a.get("pk").getAsString(), "username", a.get("username").getAsString(),
                "full_name", a.get("full_name").getAsString(),
                "profile_pic_url", mediaUrl(150, a.get("profile_pic").getAsString()));
    }

    /** A story item: three image sizes, and two video sizes for stories with a video. */
    private Map<String, Object> item(JsonObject a, JsonObject story) {
        boolean video = story.has("video");
        List<Object> candidates = new ArrayList<>();
        for (int width : new int[]{320, 640, 1080}) {
            candidates.add(map("width", width, "height", width * 16 / 9,
                    "url", mediaUrl(width, story.get("image").getAsString())));
        }
        Map<String, Object> item = map("id", story.get("id").getAsString(), "media_type", video ? 2 : 1,
                "image_versions2", map("candidates", candidates));
        if (video) {
            List<Object> versions = new ArrayList<>();
            for (int width : new int[]{480, 720}) {
                versions.add(map("width", width, "url", mediaUrl(width, story.get("video").getAsString())));
            }
            item.put("video_versions", versions);
        }
        item.put("user", map("pk", a.get("pk").getAsString(), "username", a.get("username").getAsString()));
        return item;
    }

    private String mediaUrl(int width, String file) {
        return root() + "media/" + width + "/" + file;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, code, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
