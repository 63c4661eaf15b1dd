/*
 * Stand-in for the app's backend, which can't be had here: a small API server on the JDK's
 * HttpServer that answers every request the app and the com.home.apisdk stand-in send.
 *   <url>rest/<endpoint>  the API (query, form or multipart parameters, JSON answers; endpoint
 *                         names are matched without regard to case); rest/hostedPayment is the
 *                         HTML card page of the subscription payment, rest/payPalCheckout the
 *                         PayPal page of a rental
 *   <url>ip/              {"ip": the caller's address}
 *   <url>media/<file>     the files in stubs/backend/media (images, video, audio, subtitles,
 *                         speedtest.bin)
 * The catalogue comes from stubs/backend/data.json (Store); users' actions are kept in memory.
 * Start: BackendServer.start(port) (0 = a free port), or main [port] (default 8642).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static backend.Store.norm;
import static backend.Store.num;
import static backend.Store.objs;
import static backend.Store.s;
import static backend.Store.strs;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] USER = {"user_id", "userid", "loggedInStr", "logged_in_str"};
    private static final String[] LANG = {"lang_code", "language_code", "language", "langCode"};
    private static final String[] MOVIE = {"movie_id", "muvi_uniq_id", "movie_uniq_id", "muviUniqueId", "movieUniqueId", "content_uniq_id"};
    /** Endpoints whose callers read the result code from "status" instead of "code". */
    private static final Set<String> STATUS_IS_CODE = Set.of("getcontentlist", "viewfavourite");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Function<Req, JsonObject>> api = new HashMap<>();
    /** Open PayPal checkouts (getPPVPayPalToken) by token: the buyer and the rental to record. */
    private final Map<String, Map.Entry<Store.User, Store.Purchase>> checkouts = new HashMap<>();

    /** One API request: its parameters (names without regard to case) and the caller's address. */
    private final class Req {
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String remote = "";

        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.trim().isEmpty() && !v.trim().equals("null")) return v.trim();
            }
            return "";
        }

        int n(int def, String... names) { return num(p(names), def); }

        Store.User user() { return store.user(p(USER)); }

        String text(String key, String fallback) {
            JsonObject lang = store.language(p(LANG));
            if (lang == null) lang = store.language(s(store.settings(), "default_lang_code"));
            String t = lang == null ? "" : s(lang.getAsJsonObject("texts"), key);
            return t.isEmpty() ? fallback : t;
        }
    }

    private BackendServer(int port, Path dir) throws IOException {
        store = new Store(dir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        routes();
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), reading stubs/backend. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, findDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://localhost:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While set, checkGeoBlock answers that the app is blocked where the caller is. */
    public void setGeoBlocked(boolean blocked) { store.geoBlocked = blocked; }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Backend stand-in at " + server.url());
        Thread.currentThread().join();
    }

    /** stubs/backend: the property tvod.backend.dir, or found upwards from the working directory. */
    private static Path findDir() throws IOException {
        String prop = System.getProperty("tvod.backend.dir");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path dir = p.resolve("stubs/backend");
            if (Files.exists(dir.resolve("data.json"))) return dir;
        }
        throw new IOException("stubs/backend/data.json not found; set -Dtvod.backend.dir");
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/rest/")) {
                rest(ex, URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8).replaceAll("/+$", ""));
            } else if (path.equals("/ip") || path.startsWith("/ip/")) {
                JsonObject o = new JsonObject();
                o.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex, String endpoint) throws IOException {
        Req r = new Req();
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length > 0) {
            if (type.contains("multipart/form-data")) parseMultipart(body, type, r.params);
            else parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String key = endpoint.toLowerCase(Locale.ROOT);
        if (key.equals("hostedpayment") || key.equals("paypalcheckout")) {
            String html;
            synchronized (store) {
                html = key.equals("hostedpayment") ? hostedPayment(r, ex.getRequestMethod().equalsIgnoreCase("POST"))
                        : payPalCheckout(r, ex.getRequestMethod().equalsIgnoreCase("POST"));
            }
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Function<Req, JsonObject> handler = api.get(key);
        JsonObject answer;
        if (handler == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    GSON.toJson(err(404, "Unknown endpoint " + endpoint)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (r.p("authToken", "auth_token", "authTokenStr").isEmpty()) {
            answer = err(401, "authToken is missing");
        } else {
            synchronized (store) {
                answer = handler.apply(r);
            }
        }
        if (STATUS_IS_CODE.contains(key)) answer.add("status", answer.get("code"));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text fields of a multipart/form-data body (files are ignored). */
    private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find() || head.contains("filename=")) continue;
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        Path file = store.mediaDir.resolve(name).normalize();
        if (!name.matches("[A-Za-z0-9._-]+") || !file.startsWith(store.mediaDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = Map.of("png", "image/png", "mp4", "video/mp4", "wav", "audio/wav", "vtt", "text/vtt; charset=utf-8",
                "srt", "application/x-subrip", "bin", "application/octet-stream", "m3u8", "application/vnd.apple.mpegurl",
                "ts", "video/mp2t", "mpd", "application/dash+xml").getOrDefault(ext, "application/octet-stream");
        byte[] all = Files.readAllBytes(file);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] se = range.substring(6).split("-", -1);
            int from = se[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            int to = se[0].isEmpty() || se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(se[1]));
            if (from >= all.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(all, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, all);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement, List, null). */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private static JsonObject ok(String msg, Object... kv) {
        JsonObject o = o("code", 200, "status", "OK", "msg", msg);
        JsonObject rest = o(kv);
        for (String k : rest.keySet()) o.add(k, rest.get(k));
        return o;
    }

    private static JsonObject err(int code, String msg) { return o("code", code, "status", "FAILURE", "msg", msg); }

    /** Media paths in the data are stored relative ("media/x.png") and answered as full URLs. */
    private String u(String rel) { return rel.isEmpty() || rel.startsWith("http") ? rel : url() + rel; }

    private static <T> List<T> page(List<T> all, int limit, int pageNo) {
        if (limit <= 0) return all;
        int from = (Math.max(pageNo, 1) - 1) * limit;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static String genre(JsonObject c) { return String.valueOf(c.get("genre")); }

    /** A title's trailer is a file here ("trailer") or a third-party link ("trailer_third_party"). */
    private static boolean hasTrailer(JsonObject c) { return !s(c, "trailer").isEmpty() || !s(c, "trailer_third_party").isEmpty(); }

    private static boolean isVideo(JsonObject c) {
        int t = num(s(c, "content_types_id"), 0);
        return t == 1 || t == 2 || t == 4 || t == 3;
    }

    private List<Object> subtitles() {
        List<Object> list = new ArrayList<>();
        for (JsonObject st : objs(store.data, "subtitles"))
            list.add(o("language", s(st, "language"), "code", s(st, "code"), "url", u(s(st, "url"))));
        return list;
    }

    // ------------------------------------------------------------------ item shapes

    /** A content tile as the feeds (getAppHomeFeature, getAppFeaturedContent) give it. */
    private JsonObject tile(JsonObject c) {
        return o("is_play_list", "0", "name", s(c, "name"), "permalink", s(c, "permalink"), "genre", genre(c),
                "video_duration", s(c, "video_duration"), "posterForTv", u(s(c, "poster")), "poster_url", u(s(c, "poster")),
                "tv_banner", u(s(c, "banner")), "rating", s(c, "rating"), "content_types_id", s(c, "content_types_id"),
                "story", s(c, "story"), "release_date", s(c, "release_date"), "is_episode", "0", "season_permalink", "",
                "preview_video_url", isVideo(c) ? u(s(c, "trailer")) : "", "is_media_published", num(s(c, "published"), 0),
                "isFreeContent", num(s(c, "free"), 0), "is_converted", s(c, "converted"), "muvi_uniq_id", s(c, "muvi_uniq_id"),
                "movie_stream_uniq_id", s(c, "movie_stream_uniq_id"), "parent_title", "", "season_no", "0", "episode_no", "0");
    }

    private JsonObject seasonTile(JsonObject c, JsonObject season) {
        JsonObject t = tile(c);
        t.addProperty("name", s(c, "name") + " - " + s(season, "name"));
        t.addProperty("is_episode", "2");
        t.addProperty("season_permalink", s(season, "permalink"));
        t.addProperty("posterForTv", u(s(season, "poster")));
        t.addProperty("poster_url", u(s(season, "poster")));
        t.addProperty("tv_banner", u(s(season, "banner")));
        t.addProperty("story", s(season, "story"));
        t.addProperty("release_date", s(season, "release_date"));
        t.addProperty("season_no", s(season, "season_no"));
        return t;
    }

    private JsonObject episodeTile(Store.Stream st) {
        JsonObject t = tile(st.content());
        t.addProperty("name", s(st.ep(), "title"));
        t.addProperty("is_episode", "1");
        t.addProperty("season_permalink", s(st.season(), "permalink"));
        t.addProperty("posterForTv", u(s(st.ep(), "poster")));
        t.addProperty("poster_url", u(s(st.ep(), "poster")));
        if (st.season() != null) t.addProperty("tv_banner", u(s(st.season(), "banner")));
        t.addProperty("story", s(st.ep(), "story"));
        t.addProperty("video_duration", s(st.ep(), "video_duration"));
        t.addProperty("preview_video_url", "");
        t.addProperty("movie_stream_uniq_id", s(st.ep(), "movie_stream_uniq_id"));
        t.addProperty("parent_title", s(st.content(), "name"));
        t.addProperty("season_no", st.seasonNo());
        t.addProperty("episode_no", s(st.ep(), "episode_number"));
        return t;
    }

    private JsonObject playlistTile(JsonObject p) {
        return o("is_play_list", "1", "name", s(p, "name"), "permalink", s(p, "permalink"), "play_list_type", s(p, "play_list_type"),
                "list_id", s(p, "list_id"), "content_types_id", "", "poster_url", u(s(p, "poster")), "posterForTv", u(s(p, "poster")));
    }

    /** A feed entry: a content permalink, "season:<permalink>", "episode:<stream id>" or "playlist:<id>". */
    private JsonObject feedItem(String ref, boolean seasons) {
        if (ref.startsWith("playlist:")) {
            JsonObject p = store.playlist(ref.substring(9));
            return p == null ? null : playlistTile(p);
        }
        if (ref.startsWith("season:")) {
            JsonObject season = store.season(ref.substring(7));
            return season == null || !seasons ? null : seasonTile(store.seriesOf(season), season);
        }
        if (ref.startsWith("episode:")) {
            Store.Stream st = store.stream(ref.substring(8));
            return st == null || st.ep() == null ? null : episodeTile(st);
        }
        JsonObject c = store.content(ref);
        return c == null ? null : tile(c);
    }

    private List<Object> feed(JsonObject section, boolean seasons) {
        List<Object> items = new ArrayList<>();
        for (String ref : strs(section, "items")) {
            JsonObject item = feedItem(ref, seasons);
            if (item != null) items.add(item);
        }
        return items;
    }

    /** A short content entry (lists: favourites, library, category content). */
    private JsonObject entry(JsonObject c) {
        JsonObject cat = store.category(s(c, "category"));
        return o("muvi_uniq_id", s(c, "muvi_uniq_id"), "movie_stream_uniq_id", s(c, "movie_stream_uniq_id"), "id", s(c, "id"),
                "name", s(c, "name"), "permalink", s(c, "permalink"), "content_types_id", s(c, "content_types_id"),
                "posterForTv", u(s(c, "poster")), "poster_url", u(s(c, "poster")), "category_id", s(cat, "id"),
                "is_episode", "0", "story", s(c, "story"), "genre", genre(c), "release_date", s(c, "release_date"),
                "video_duration", s(c, "video_duration"), "isFreeContent", num(s(c, "free"), 0),
                "is_media_published", num(s(c, "published"), 0), "is_converted", s(c, "converted"));
    }

    // ------------------------------------------------------------------ endpoints

    private void on(String name, Function<Req, JsonObject> handler) { api.put(name.toLowerCase(Locale.ROOT), handler); }

    private void routes() {
        // start-up, geo block, languages
        on("checkGeoBlock", r -> {
            JsonObject set = store.settings();
            JsonObject a = store.geoBlocked
                    ? err(403, "This service is not available in your country.")
                    : ok("Allowed");
            a.addProperty("ip", r.p("ip").isEmpty() ? r.remote : r.p("ip"));
            a.addProperty("country", s(set, "country"));
            a.addProperty("state", s(set, "state"));
            a.addProperty("city", s(set, "city"));
            return a;
        });
        on("isRegistrationEnabled", r -> {
            JsonObject set = store.settings();
            return ok("", "is_login", num(s(set, "is_login"), 0), "has_favourite", num(s(set, "has_favourite"), 0),
                    "isMylibrary", num(s(set, "isMylibrary"), 0), "watch_history", num(s(set, "watch_history"), 0),
                    "isWatchHistory", num(s(set, "watch_history"), 0),
                    "isRestrictDevice", num(s(set, "isRestrictDevice"), 0),
                    "is_streaming_restriction", num(s(set, "is_streaming_restriction"), 0),
                    "is_autoplay_enabled", num(s(set, "is_autoplay_enabled"), 0),
                    "autoPlayEnabled", num(s(set, "is_autoplay_enabled"), 0),
                    "is_season_available", num(s(set, "is_season_available"), 0),
                    "default_lang_code", s(set, "default_lang_code"), "defaultLangCode", s(set, "default_lang_code"));
        });
        on("getLanguageList", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject l : objs(store.data, "languages")) list.add(o("code", s(l, "code"), "language", s(l, "language")));
            return ok("", "default_lang", s(store.settings(), "default_lang_code"), "lang_list", list);
        });
        on("textTranslation", r -> {
            String code = r.p(LANG).isEmpty() ? s(store.settings(), "default_lang_code") : r.p(LANG);
            JsonObject lang = store.language(code);
            return lang == null ? err(404, "Unknown language " + code)
                    : ok("", "lang_code", code, "translation", lang.getAsJsonObject("texts").deepCopy());
        });

        // accounts
        on("loginV1", r -> {
            String email = r.p("email"), password = r.p("password");
            if (email.isEmpty() || password.isEmpty()) return err(400, "Email and password are required");
            Store.User u = store.userByEmail(email);
            if (u == null) return err(404, "No account uses this email address");
            if (!u.password.equals(password)) return err(401, "The password is wrong");
            return loggedIn(u, "You are signed in");
        });
        on("registerUserV1", r -> {
            String name = r.p("name"), email = r.p("email"), password = r.p("password");
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return err(400, "Name, email and password are required");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(400, "The email address is not valid");
            if (password.length() < 6) return err(400, "The password needs at least 6 characters");
            if (store.userByEmail(email) != null) return err(409, "An account with this email address exists already");
            return loggedIn(store.addUser(name, email, password), "Your account is ready");
        });
        on("forgotPassword", r -> {
            String email = r.p("email");
            if (email.isEmpty()) return err(400, "Email is required");
            Store.User u = store.userByEmail(email);
            if (u == null) return err(404, "No account uses this email address");
            StringBuilder pw = new StringBuilder();
            SecureRandom rnd = new SecureRandom();
            for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
            u.password = pw.toString();
            System.out.println("[backend stand-in] mail to " + u.email + ": your new password is " + u.password);
            return ok("A new password has been sent to " + u.email);
        });
        on("logout", r -> {
            String id = r.p("login_history_id");
            if (id.isEmpty()) return err(400, "login_history_id is required");
            if (store.sessions.remove(id) == null) return err(404, "No open session " + id);
            return ok(r.text("LOGOUT_SUCCESS", "You are signed out"));
        });
        on("getProfileDetails", r -> {
            Store.User u = r.user() != null ? r.user() : store.userByEmail(r.p("email"));
            if (u == null) return err(404, "Unknown user");
            return ok("", "id", u.id, "display_name", u.name, "name", u.name, "email", u.email,
                    "profile_image", u(u.image), "isSubscribed", store.activeSubscription(u) != null ? 1 : 0);
        });
        on("updateUserProfile", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            String name = r.p("name"), password = r.p("password");
            if (name.isEmpty() && password.isEmpty()) return err(400, "Nothing to update");
            if (!password.isEmpty()) {
                if (!u.password.equals(r.p("current_password", "currentPassword"))) return err(401, "The current password is wrong");
                if (password.length() < 6) return err(400, "The new password needs at least 6 characters");
            }
            if (!name.isEmpty()) u.name = name;
            if (!password.isEmpty()) u.password = password;
            return ok(password.isEmpty() ? "Your profile is saved" : "Your password is changed",
                    "id", u.id, "name", u.name, "display_name", u.name, "email", u.email, "profile_image", u(u.image));
        });

        // devices
        on("RegisterMyDevice", r -> {
            String device = r.p("device_id", "device");
            if (device.isEmpty()) return err(400, "device_id is required");
            store.fcmTokens.put(device, r.p("fcm_token", "google_id"));
            return ok("Device registered", "device_id", device);
        });
        on("CheckDevice", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            String device = r.p("device", "device_id");
            if (device.isEmpty()) return err(400, "device is required");
            for (Map<String, String> d : u.devices)
                if (d.get("device").equals(device)) return ok("This device is registered");
            int limit = num(s(store.settings(), "device_limit"), 0);
            if (u.devices.size() >= limit)
                return err(403, "You can use " + limit + " devices. Remove one from your account first.");
            Map<String, String> d = new HashMap<>();
            d.put("device", device);
            d.put("device_type", r.p("device_type"));
            d.put("device_info", r.p("device_info"));
            d.put("google_id", r.p("google_id"));
            u.devices.add(d);
            return ok("Device added");
        });
        on("ManageDevices", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> d : u.devices)
                list.add(o("device", d.get("device"), "device_type", d.get("device_type"), "device_info", d.get("device_info")));
            return ok("", "device_list", list);
        });

        // home and browse
        on("getAppHomeFeature", r -> {
            List<JsonObject> sections = objs(store.data, "home_sections");
            boolean seasons = r.p("season_info").equals("1");
            List<Object> out = new ArrayList<>();
            for (JsonObject sec : page(sections, r.n(4, "feature_sec_limit"), r.n(1, "feature_sec_offset"))) {
                List<Object> items = feed(sec, seasons);
                out.add(o("title", s(sec, "title"), "section_id", s(sec, "section_id"), "section_type", s(sec, "section_type"),
                        "total", String.valueOf(items.size()),
                        "data", page(items, r.n(5, "feature_content_limit"), r.n(1, "feature_content_offset"))));
            }
            return ok("", "section_count", sections.size(), "section_name", out);
        });
        on("getAppFeaturedContent", r -> {
            JsonObject sec = store.find("home_sections", "section_id", r.p("section_id"));
            if (sec == null) return err(404, "Unknown section");
            List<Object> items = feed(sec, r.p("season_info").equals("1"));
            return ok("", "item_count", String.valueOf(items.size()), "title", s(sec, "title"),
                    "section", page(items, r.n(12, "feature_content_limit", "limit"), r.n(1, "feature_content_offset", "offset")));
        });
        on("getCategoryList", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject cat : objs(store.data, "categories")) {
                JsonObject item = o("category_id", s(cat, "id"), "category_name", s(cat, "name"),
                        "category_img_url", u(s(cat, "image")), "permalink", s(cat, "permalink"),
                        "has_subcategory", objs(cat, "subcategories").isEmpty() ? 0 : 1);
                if (r.p("content_flag").equals("1")) {
                    JsonObject first = null;
                    for (JsonObject c : store.contents()) if (s(c, "category").equals(s(cat, "id"))) { first = c; break; }
                    item.add("content_detail", first == null ? o("code", 404) : o("code", 200, "movie", o("name", s(first, "name"),
                            "content_types_id", s(first, "content_types_id"), "banner", u(s(first, "banner")),
                            "story", s(first, "story"), "genre", genre(first), "rating", s(first, "rating"),
                            "release_date", s(first, "release_date"), "video_duration", s(first, "video_duration"))));
                }
                list.add(item);
            }
            return ok("", "category_list", list);
        });
        on("getSubCategoryList", r -> {
            JsonObject cat = store.category(r.p("category_id"));
            if (cat == null) return err(404, "Unknown category");
            List<Object> list = new ArrayList<>();
            for (JsonObject sub : objs(cat, "subcategories")) {
                List<String> size = strs(sub, "size");
                list.add(o("subcategory_id", s(sub, "id"), "subcat_name", s(sub, "name"), "subcategory_img_url", u(s(sub, "image")),
                        "permalink", s(sub, "permalink"), "sub_img_size", size.isEmpty() ? List.of("0", "0") : size));
            }
            return ok("", "category_id", s(cat, "id"), "sub_category_list", list);
        });
        on("getFilterDetails", r -> {
            List<Object> genres = new ArrayList<>();
            for (String g : strs(store.data, "genres")) genres.add(o("name", g));
            return ok("", "genre", genres, "sort_by", store.data.get("sort_by").deepCopy());
        });
        on("getContentList", this::contentList);

        // details
        on("getContentDetails", this::contentDetails);
        on("seasonList", r -> {
            JsonObject c = store.content(r.p("permalink"));
            if (c == null || objs(c, "seasons").isEmpty()) return err(404, "No series with this permalink");
            List<Object> data = new ArrayList<>();
            for (JsonObject season : objs(c, "seasons"))
                data.add(o("title", s(season, "name"), "permalink", s(season, "permalink"), "description", s(season, "story"),
                        "id", s(season, "id"), "genre", genre(c), "release_date", s(season, "release_date"),
                        "muvi_uniq_id", s(c, "muvi_uniq_id"), "season_no", s(season, "season_no"),
                        "has_trailer", hasTrailer(c) ? 1 : 0, "censor_rating", s(c, "censor_rating"),
                        "poster_for_tv", u(s(season, "poster")), "tv_banner", u(s(season, "banner"))));
            return ok("", "message", "", "parent_title", s(c, "name"), "parent_muvi_uniqe_id", s(c, "muvi_uniq_id"), "data", data);
        });
        on("seasonDetails", r -> {
            JsonObject season = store.season(r.p("permalink"));
            if (season == null) return err(404, "No season with this permalink");
            JsonObject c = store.seriesOf(season);
            List<JsonObject> eps = objs(season, "episodes");
            return ok("", "movie", o("season_number", s(season, "season_no"), "name", s(season, "name"),
                    "muvi_uniq_id", s(c, "muvi_uniq_id"), "movie_stream_uniq_id", eps.isEmpty() ? "" : s(eps.get(0), "movie_stream_uniq_id"),
                    "description", s(season, "story"), "is_episode", "2", "poster_for_tv", u(s(season, "poster")),
                    "tv_banner", u(s(season, "banner")), "parent_title", s(c, "name"), "parent_muvi_uniqe_id", s(c, "muvi_uniq_id"),
                    "release_date", s(season, "release_date"), "has_trailer", hasTrailer(c) ? 1 : 0));
        });
        on("episodeDetails", this::episodeDetails);
        on("getCastDetail", r -> {
            JsonObject cast = store.cast(r.p("permalink"));
            if (cast == null) return err(404, "No cast member with this permalink");
            List<Object> films = new ArrayList<>();
            for (JsonObject c : store.contents())
                if (strs(c, "cast").contains(s(cast, "permalink")))
                    films.add(o("name", s(c, "name"), "permalink", s(c, "permalink"), "contentTypesId", s(c, "content_types_id"),
                            "posterUrl", u(s(c, "poster")), "tvUrl", u(s(c, "poster"))));
            return ok("", "name", s(cast, "name"), "permalink", s(cast, "permalink"), "summary", s(cast, "summary"),
                    "castImage", u(s(cast, "image")), "item_count", films.size(),
                    "castdetails", page(films, r.n(0, "limit"), r.n(1, "offset")));
        });
        on("getTrailerDetails", r -> {
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (c == null) return err(404, "Unknown content");
            if (!hasTrailer(c)) return err(404, "This title has no trailer");
            return ok("", "data", o("trailer_details", List.of(o("trailer_url", u(s(c, "trailer")),
                    "third_party_url", u(s(c, "trailer_third_party")),
                    "license_url", "", "subTitle", List.of()))));
        });
        on("playListDetails", r -> {
            JsonObject p = store.playlist(r.p("playlist_id", "list_id"));
            if (p == null) return err(400, "No playlist with this id");
            List<Object> list = new ArrayList<>();
            for (String ref : strs(p, "items")) {
                String[] parts = ref.split(":");
                JsonObject c = store.contentByMuvi(parts[0]);
                Store.Stream st = store.stream(parts.length > 1 ? parts[1] : s(c, "movie_stream_uniq_id"));
                if (c == null || st == null) continue;
                JsonObject e = st.ep();
                list.add(o("title", e == null ? s(c, "name") : s(c, "name") + " - " + s(e, "title"),
                        "movie_uniqe_id", s(c, "muvi_uniq_id"), "movie_id", s(c, "id"),
                        "movie_stream_uniq_id", e == null ? s(c, "movie_stream_uniq_id") : s(e, "movie_stream_uniq_id"),
                        "movie_stream_id", e == null ? s(c, "movie_stream_uniq_id") : s(e, "movie_stream_uniq_id"),
                        "permalink", s(c, "permalink"), "content_types_id", s(c, "content_types_id"),
                        "is_episode", e == null ? "0" : "1", "series_number", st.seasonNo(),
                        "episode_number", e == null ? "0" : s(e, "episode_number"), "story", s(e == null ? c : e, "story"),
                        "posterForTv", u(s(e == null ? c : e, "poster")), "poster_url", u(s(c, "poster")),
                        "is_media_published", num(s(c, "published"), 0), "content_publish_status", s(c, "published"),
                        "is_converted", s(c, "converted"), "is_secondary_converted", 0));
            }
            return ok("", "total_count", String.valueOf(list.size()), "playlist", o("name", s(p, "name"),
                    "permalink", s(p, "permalink"), "play_list_type", s(p, "play_list_type"), "poster", u(s(p, "poster")),
                    "posterForTv", u(s(p, "poster")), "content_list", list));
        });
        on("getMediaQueue", r -> {
            Store.Stream st = store.stream(r.p("stream_uniq_id", "stream_id"));
            if (st == null) return err(404, "Unknown stream");
            List<Store.Stream> queue = st.ep() == null ? List.of(st) : store.episodes(st.content());
            int at = queue.indexOf(st);
            return ok("", "prev_media", at > 0 ? queueData(queue.get(at - 1)) : null,
                    "next_media", at < queue.size() - 1 ? queueData(queue.get(at + 1)) : null);
        });
        on("searchData", this::search);

        // playback
        on("isContentAuthorized", this::authorize);
        on("validateUserForContent", r -> {
            JsonObject a = authorize(r);
            a.addProperty("validuser_str", s(a, "status"));
            return a;
        });
        on("GetMonetizationDetails", r -> {
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (c == null) return err(404, "Unknown content");
            return ok("", "monetization_plans", o("ppv", s(c, "ppv_plan").isEmpty() ? 0 : 1,
                    "subscription_bundles", num(s(c, "subscription"), 0), "voucher", 0));
        });
        on("getVideoDetails", this::videoDetails);
        on("videoLogNew", this::videoLog);

        // user lists
        on("AddtoFavlist", r -> {
            Store.User u = r.user();
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (u == null) return err(404, "Unknown user");
            if (c == null) return err(404, "Unknown content");
            if (!u.favourites.add(s(c, "muvi_uniq_id"))) return err(448, "This title is in your favourites already");
            return ok(r.text("ADDED_TO_FAV", "Added to your favourites"));
        });
        on("DeleteFavLIst", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            if (!u.favourites.remove(r.p(MOVIE))) return err(404, "This title is not in your favourites");
            return ok("Removed from your favourites");
        });
        on("ViewFavourite", r -> {
            Store.User u = r.user();
            JsonObject unknown = err(404, "Unknown user");
            unknown.addProperty("item_count", "0"); // FavoriteListing parses item_count from every answer
            if (u == null) return unknown;
            List<Object> list = new ArrayList<>();
            for (String muvi : u.favourites) {
                JsonObject c = store.contentByMuvi(muvi);
                if (c != null) list.add(entry(c));
            }
            Collections.reverse(list);
            return ok("", "item_count", String.valueOf(list.size()), "movieList", page(list, r.n(0, "limit"), r.n(1, "offset")));
        });
        on("watchHistory", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Set<String>> h : u.history.entrySet()) {
                JsonObject c = store.contentByMuvi(h.getKey());
                if (c == null) continue;
                list.add(o("title", s(c, "name"), "content_banner", u(s(c, "banner")), "posterForTv", u(s(c, "poster")),
                        "permalink", s(c, "permalink"), "content_types_id", s(c, "content_types_id"),
                        "muvi_uniq_id", s(c, "muvi_uniq_id"), "seasonlist", new ArrayList<Object>(h.getValue())));
            }
            Collections.reverse(list);
            return ok("", "item_count", String.valueOf(list.size()), "list", page(list, r.n(0, "limit"), r.n(1, "offset")));
        });
        on("MyLibrary", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            List<Object> list = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Store.Purchase p : u.purchases) {
                JsonObject c = store.contentByMuvi(p.movieId);
                if (!p.kind.equals("ppv") || c == null || seen.contains(p.movieId)) continue;
                seen.add(p.movieId);
                list.add(entry(c));
            }
            return ok("", "item_count", String.valueOf(list.size()), "mylibrary", list);
        });

        // plans and payments
        on("getStudioPlanLists", r -> {
            List<Object> plans = new ArrayList<>();
            String def = "";
            for (JsonObject p : objs(store.data, "subscription_plans")) {
                plans.add(planJson(p));
                if (s(p, "is_default").equals("1")) def = s(p, "id");
            }
            return ok("", "default_plan", def, "plans", plans);
        });
        on("MyPlans", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            List<Object> list = new ArrayList<>();
            Store.Purchase active = store.activeSubscription(u);
            for (Store.Purchase p : u.purchases)
                if (p == active)
                    list.add(o("plan_id", s(p.plan, "id"), "name", s(p.plan, "name"), "recurrence", s(p.plan, "recurrence"),
                            "frequency", s(p.plan, "frequency"), "price", s(p.plan, "price"), "amount", p.amount,
                            "start_date", p.start.toString(), "expiry_date", p.end.toString(), "currency", store.currency().deepCopy()));
            return list.isEmpty() ? err(404, r.text("NO_DATA_PLAN", "You have no plan")) : ok("", "Plan", list);
        });
        on("getPPVPlan", r -> {
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (c == null) return err(404, "Unknown content");
            JsonObject plan = store.ppvPlan(s(c, "ppv_plan"));
            if (plan == null) return err(404, "This title can't be rented");
            JsonObject cur = store.currency();
            return ok("", "currency_symbol", s(cur, "symbol"), "currency_id", s(cur, "id"), "can_save_card", "0",
                    "is_subscribed", store.activeSubscription(r.user()) != null ? 1 : 0, "is_coupon_exists", 0,
                    "gateway_short_code", "", "plan", List.of(plan.deepCopy()));
        });
        on("SetSubscriptionForOtherDevices", r -> {
            Store.User u = r.user() != null ? r.user() : store.userByEmail(r.p("email"));
            if (u == null) return err(404, "Unknown user");
            JsonObject plan = store.plan(r.p("plan_id"));
            if (plan == null) return err(404, "Unknown plan");
            Store.Purchase p = store.subscribe(u, plan, r.p("amount"), "amazon " + r.p("amazon_receipt_id", "out_source_user_id"));
            return ok(r.text("SUBSCRIPTION_COMPLETED", "Your subscription is active."), "expiry_date", p.end.toString());
        });
        on("inAppPpvpayment", r -> {
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (c == null) return err(404, "Unknown content");
            if (store.ppvPlan(s(c, "ppv_plan")) == null) return err(400, "This title can't be rented");
            String type = r.p("purchase_type");
            Store.Purchase p = new Store.Purchase();
            p.kind = "ppv";
            p.movieId = s(c, "muvi_uniq_id");
            p.type = type.equals("season") || type.equals("episode") ? type : "show";
            p.seasonId = norm(r.p("season_id"));
            p.episodeId = norm(r.p("episode_id"));
            p.source = "amazon";
            if (p.type.equals("season") && objs(c, "seasons").stream().noneMatch(x -> s(x, "season_no").equals(p.seasonId)))
                return err(400, "Unknown season");
            if (p.type.equals("episode") && (store.stream(p.episodeId) == null || store.stream(p.episodeId).content() != c))
                return err(400, "Unknown episode");
            p.start = java.time.LocalDate.now();
            u.purchases.add(p);
            return ok(r.text("PURCHASE_SUCCESS_ALERT", "Your purchase is complete."));
        });
        on("getPPVPayPalToken", r -> {
            // Opens a PayPal checkout for one rental; the purchase is recorded only when the buyer
            // pays on the checkout page. No purchase_type is sent: an episode id means the episode,
            // a season id alone the season, neither the whole title.
            Store.User u = r.user();
            if (u == null) return err(404, "Unknown user");
            JsonObject c = store.contentByMuvi(r.p(MOVIE));
            if (c == null) return err(404, "Unknown content");
            JsonObject plan = store.ppvPlan(s(c, "ppv_plan"));
            if (plan == null || !s(plan, "plan_id").equals(r.p("plan_id"))) return err(400, "This title can't be rented");
            Store.Purchase p = new Store.Purchase();
            p.kind = "ppv";
            p.movieId = s(c, "muvi_uniq_id");
            p.seasonId = norm(r.p("season_id"));
            p.episodeId = norm(r.p("episode_id"));
            p.type = !p.episodeId.isEmpty() ? "episode" : !p.seasonId.isEmpty() ? "season" : "show";
            if (p.type.equals("season") && objs(c, "seasons").stream().noneMatch(x -> s(x, "season_no").equals(p.seasonId)))
                return err(400, "Unknown season");
            if (p.type.equals("episode") && (store.stream(p.episodeId) == null || store.stream(p.episodeId).content() != c))
                return err(400, "Unknown episode");
            String who = store.activeSubscription(u) != null ? "subscribed" : "unsubscribed";
            boolean single = Set.of("1", "2", "4").contains(s(c, "content_types_id"));
            p.amount = s(plan, single ? "price_for_" + who : p.type + "_" + who + "_price");
            p.source = "paypal";
            String token = "EC-" + store.newId();
            checkouts.put(token, Map.entry(u, p));
            return ok("", "token", token, "url", url() + "rest/payPalCheckout?token=" + token);
        });
    }

    private JsonObject loggedIn(Store.User u, String msg) {
        String history = store.newId();
        store.sessions.put(history, u.id);
        return ok(msg, "id", u.id, "email", u.email, "display_name", u.name, "name", u.name, "isFree", u.isFree,
                "isSubscribed", store.activeSubscription(u) != null ? 1 : 0, "login_history_id", history,
                "profile_image", u(u.image));
    }

    private JsonObject planJson(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("monthly_fee", s(p, "price"));
        o.addProperty("studio_id", "1");
        o.addProperty("language_id", "");
        o.addProperty("duration", s(p, "frequency"));
        o.addProperty("is_post_paid", "0");
        o.addProperty("is_subscription_bundle", "1");
        o.add("currency", store.currency().deepCopy());
        return o;
    }

    /**
     * The subscription payment page (PaymentInfoActivity opens it in a WebView, GET with authToken,
     * user_id, plan_id, currency_id, price, lang_code, country). It asks for the card; its POST
     * checks the card, records the subscription and hands the result ({"code":200,...} or an
     * error code with "msg") to the app's JavaScript bridge (AndroidPayment.updatePaymentStatus).
     */
    private String hostedPayment(Req r, boolean post) {
        Store.User u = r.user();
        JsonObject plan = store.plan(r.p("plan_id", "selected_plan_id"));
        JsonObject result = null;
        if (r.p("authToken", "auth_token").isEmpty()) result = err(401, "authToken is missing");
        else if (u == null) result = err(404, "Unknown user");
        else if (plan == null) result = err(404, "Unknown plan");
        else if (post) {
            String problem = cardProblem(r.p("card_name"), r.p("card_number").replaceAll("[ -]", ""),
                    r.n(0, "exp_month"), r.n(0, "exp_year"), r.p("cvv"));
            if (problem != null) {
                result = err(402, problem);
            } else {
                Store.Purchase p = store.subscribe(u, plan, s(plan, "price"), "card");
                result = ok(r.text("SUBSCRIPTION_COMPLETED", "Your subscription is active."), "plan_id", s(plan, "id"),
                        "amount", p.amount, "expiry_date", p.end.toString());
            }
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Payment</title></head>"
                + "<body style=\"font-family:sans-serif\"><h2>")
                .append(plan == null ? "Payment" : esc(s(plan, "name") + " - " + s(store.currency(), "symbol") + s(plan, "price")))
                .append("</h2>");
        if (result == null) {
            h.append("<form method=\"post\" action=\"hostedPayment\">");
            for (String k : new String[]{"authToken", "user_id", "plan_id", "lang_code"})
                h.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.p(k))).append("\">");
            String[][] fields = {{"card_name", "Name on card"}, {"card_number", "Card number"},
                    {"exp_month", "Expiry month (MM)"}, {"exp_year", "Expiry year (YYYY)"}, {"cvv", "Security code"}};
            for (String[] f : fields)
                h.append("<p><label>").append(f[1]).append("<br><input name=\"").append(f[0]).append("\" required></label></p>");
            h.append("<button type=\"submit\">Pay</button></form>");
        } else {
            h.append("<p>").append(esc(s(result, "msg"))).append("</p><script>var text = JSON.stringify(")
                    .append(new Gson().toJson(result))
                    .append(");if (window.AndroidPayment) AndroidPayment.updatePaymentStatus(text);")
                    .append("else if (window.Android_PayPal) Android_PayPal.updatePaymentStatus(text);")
                    .append("else if (window.AndroidFunction) AndroidFunction.ccAvenueResponse(text);</script>");
        }
        return h.append("</body></html>").toString();
    }

    /**
     * The PayPal checkout page of a rental (PayPalExpressHostedActivity opens the url that
     * getPPVPayPalToken answers). It shows the order; its POST needs the buyer's PayPal email, records
     * the rental once and hands the result to the app's bridge (Android_PayPal.updatePaymentStatus).
     */
    private String payPalCheckout(Req r, boolean post) {
        Map.Entry<Store.User, Store.Purchase> order = checkouts.get(r.p("token"));
        JsonObject result = null;
        if (order == null) result = err(404, "This checkout has expired");
        else if (post) {
            if (!r.p("payer_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                result = err(402, "Log in to PayPal with your email address");
            } else {
                checkouts.remove(r.p("token"));
                Store.Purchase p = order.getValue();
                p.start = java.time.LocalDate.now();
                order.getKey().purchases.add(p);
                result = ok(r.text("PURCHASE_SUCCESS_ALERT", "Your purchase is complete."), "amount", p.amount);
            }
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>PayPal</title></head>"
                + "<body style=\"font-family:sans-serif\"><h2>PayPal checkout</h2>");
        if (result == null) {
            JsonObject c = store.contentByMuvi(order.getValue().movieId);
            h.append("<p>").append(esc(s(c, "name") + " (" + order.getValue().type + ") - "
                    + s(store.currency(), "symbol") + order.getValue().amount)).append("</p>")
                    .append("<form method=\"post\" action=\"payPalCheckout\">")
                    .append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(r.p("token"))).append("\">")
                    .append("<p><label>PayPal email<br><input name=\"payer_email\" required></label></p>")
                    .append("<button type=\"submit\">Pay Now</button></form>");
        } else {
            h.append("<p>").append(esc(s(result, "msg"))).append("</p><script>var text = JSON.stringify(")
                    .append(new Gson().toJson(result))
                    .append(");if (window.Android_PayPal) Android_PayPal.updatePaymentStatus(text);</script>");
        }
        return h.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Null when the card can be charged; otherwise why not (checksum, expiry, code, holder). */
    private static String cardProblem(String holder, String number, int month, int year, String cvv) {
        if (holder.isEmpty()) return "The name on the card is missing";
        if (!number.matches("\\d{12,19}")) return "The card number is not valid";
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        if (sum % 10 != 0) return "The card number is not valid";
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) return "The card has expired";
        if (!cvv.matches("\\d{3,4}")) return "The security code is not valid";
        return null;
    }

    /** A neighbour in the play queue (getMediaQueue's prev_media / next_media). */
    private JsonObject queueData(Store.Stream st) {
        JsonObject c = st.content(), e = st.ep() == null ? c : st.ep();
        return o("name", st.ep() == null ? s(c, "name") : s(e, "title"), "content_types_id", s(c, "content_types_id"),
                "muvi_uniq_id", s(c, "muvi_uniq_id"),
                "movie_stream_uniq_id", st.ep() == null ? s(c, "movie_stream_uniq_id") : s(e, "movie_stream_uniq_id"),
                "poster_url", u(s(e, "poster")), "posterForTv", u(s(e, "poster")), "story", s(e, "story"),
                "video_duration", s(e, "video_duration"), "episode_no", st.ep() == null ? "0" : s(e, "episode_number"),
                "season_no", st.seasonNo(), "isFreeContent", num(s(c, "free"), 0));
    }

    private JsonObject contentList(Req r) {
        String permalink = r.p("permalink");
        List<JsonObject> pool = new ArrayList<>(store.contents());
        JsonObject cat = null;
        if (!permalink.isEmpty()) {
            String[] parts = permalink.split("_subcategory_", 2);
            cat = store.category(parts[0]);
            if (cat == null || !s(cat, "permalink").equals(parts[0])) return err(404, "Unknown category");
            JsonObject sub = null;
            if (parts.length > 1) {
                for (JsonObject x : objs(cat, "subcategories")) if (s(x, "permalink").equals(parts[1])) sub = x;
                if (sub == null) return err(404, "Unknown sub-category");
            }
            String catId = s(cat, "id"), subId = s(sub, "id");
            pool.removeIf(c -> !s(c, "category").equals(catId) || (!subId.isEmpty() && !s(c, "subcategory").equals(subId)));
        }
        if (r.p("result_type").equals("2")) {
            List<Object> lists = new ArrayList<>();
            for (JsonObject p : objs(store.data, "playlists"))
                if (cat == null || s(p, "category").equals(s(cat, "id")))
                    lists.add(o("list_name", s(p, "name"), "list_id", s(p, "list_id"), "permalink", s(p, "permalink"),
                            "type", s(p, "play_list_type"), "poster_playlist", u(s(p, "poster")), "is_play_list", "1"));
            return ok("", "item_count", String.valueOf(lists.size()), "movieList", page(lists, r.n(0, "limit"), r.n(1, "offset")));
        }
        List<String> wanted = new ArrayList<>();
        for (String g : r.p("genre").split(",")) if (!g.trim().isEmpty()) wanted.add(g.trim().toLowerCase(Locale.ROOT));
        if (!wanted.isEmpty())
            pool.removeIf(c -> strs(c, "genre").stream().noneMatch(g -> wanted.contains(g.toLowerCase(Locale.ROOT))));
        Comparator<JsonObject> byName = Comparator.comparing(c -> s(c, "name").toLowerCase(Locale.ROOT));
        switch (r.p("orderby")) {
            case "latest": pool.sort(Comparator.comparing((JsonObject c) -> s(c, "release_date")).reversed()); break;
            case "title_asc": pool.sort(byName); break;
            case "title_desc": pool.sort(byName.reversed()); break;
            default:
        }
        List<Object> list = new ArrayList<>();
        for (JsonObject c : pool) list.add(entry(c));
        return ok("", "item_count", String.valueOf(list.size()), "movieList", page(list, r.n(0, "limit"), r.n(1, "offset")));
    }

    private JsonObject contentDetails(Req r) {
        JsonObject c = store.content(r.p("permalink"));
        if (c == null) return err(404, "No content with this permalink");
        Store.User u = r.user();
        List<Object> cast = new ArrayList<>();
        for (String p : strs(c, "cast")) {
            JsonObject m = store.cast(p);
            if (m != null) cast.add(o("actorName", s(m, "name"), "actor_permalink", s(m, "permalink"), "image_link", u(s(m, "image"))));
        }
        List<Object> seasons = new ArrayList<>();
        for (JsonObject season : objs(c, "seasons")) seasons.add(s(season, "season_no"));
        return ok("", "id", s(c, "id"), "name", s(c, "name"), "permalink", s(c, "permalink"),
                "muviUniqId", s(c, "muvi_uniq_id"), "movieStreamUniqId", s(c, "movie_stream_uniq_id"),
                "contentTypesId", num(s(c, "content_types_id"), 0), "isEpisode", "0",
                "isMediaPublished", s(c, "published"), "isConverted", num(s(c, "converted"), 0),
                "isFreeContent", s(c, "free"), "isPpv", s(c, "ppv_plan").isEmpty() ? 0 : 1, "isApv", 0,
                "trailerStatus", hasTrailer(c) ? 1 : 0, "trailerUrl", u(s(c, "trailer")), "thirdPartyUrl", "",
                "is_favorite", u != null && u.favourites.contains(s(c, "muvi_uniq_id")) ? 1 : 0,
                "story", s(c, "story"), "releaseDate", s(c, "release_date"), "videoDuration", s(c, "video_duration"),
                "poster", u(s(c, "poster")), "posterForTv", u(s(c, "poster")), "banner", u(s(c, "banner")),
                "rating", s(c, "rating"), "genre", genre(c), "censorRating", s(c, "censor_rating"),
                "castList", cast, "season", seasons);
    }

    private JsonObject episodeDetails(Req r) {
        JsonObject c = store.content(r.p("permalink"));
        if (c == null) return err(404, "No content with this permalink");
        String season = norm(r.p("series_number", "season_no"));
        Store.User u = r.user();
        List<Object> list = new ArrayList<>();
        for (Store.Stream st : store.episodes(c)) {
            if (!season.isEmpty() && !st.seasonNo().equals(season)) continue;
            JsonObject e = st.ep();
            list.add(o("episode_title", s(e, "title"), "episode_story", s(e, "story"), "series_number", st.seasonNo(),
                    "episode_number", s(e, "episode_number"), "movie_stream_uniq_id", s(e, "movie_stream_uniq_id"),
                    "thirdparty_url", "", "video_duration", s(e, "video_duration"),
                    "watch_duration", String.valueOf(store.position(u, c, s(e, "movie_stream_uniq_id"))),
                    "movieUrlForTv", u(s(e, "poster")), "poster_url", u(s(e, "poster")),
                    "isMediaPublished", s(c, "published"), "isConverted", num(s(c, "converted"), 0),
                    "content_types_id", num(s(c, "content_types_id"), 0), "previewVideoUrl", u(s(c, "trailer"))));
        }
        if (!season.isEmpty() && list.isEmpty() && objs(c, "seasons").stream().noneMatch(x -> s(x, "season_no").equals(season)))
            return err(404, "No season " + season);
        return ok("", "name", s(c, "name"), "permalink", s(c, "permalink"), "muvi_uniq_id", s(c, "muvi_uniq_id"),
                "item_count", list.size(), "episodeArray", page(list, r.n(0, "limit"), r.n(1, "offset")));
    }

    private JsonObject search(Req r) {
        String q = r.p("q").toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return err(400, "Nothing to search for");
        boolean seasons = r.p("season_info", "parseSeasonData").matches("1|true");
        boolean children = r.p("is_child_required", "isChildRequired").matches("1|true");
        List<Object> hits = new ArrayList<>();
        for (JsonObject c : store.contents()) {
            if (s(c, "name").toLowerCase(Locale.ROOT).contains(q)) hits.add(hit(c, null, null));
            if (seasons)
                for (JsonObject season : objs(c, "seasons"))
                    if ((s(c, "name") + " " + s(season, "name")).toLowerCase(Locale.ROOT).contains(q)) hits.add(hit(c, season, null));
            if (children)
                for (Store.Stream st : store.episodes(c))
                    if (s(st.ep(), "title").toLowerCase(Locale.ROOT).contains(q)) hits.add(hit(c, st.season(), st.ep()));
        }
        for (JsonObject p : objs(store.data, "playlists"))
            if (s(p, "name").toLowerCase(Locale.ROOT).contains(q))
                hits.add(o("name", s(p, "name"), "permalink", s(p, "permalink"), "cPermalink", "", "is_playlist", 1,
                        "playlist_id", s(p, "list_id"), "content_types_id", "", "is_episode", "0", "is_converted", 1,
                        "movie_id", "", "movie_stream_uniq_id", "", "isFreeContent", "0", "parentTitle", "", "seasonNo", "0",
                        "episodeNo", "0", "tvimage", u(s(p, "poster")), "release_date", "", "genre", "", "video_duration", "",
                        "video_duration_text", ""));
        return ok(hits.isEmpty() ? r.text("NO_CONTENT", "No titles match your search.") : "",
                "item_count", hits.size(), "search", page(hits, r.n(0, "limit"), r.n(1, "offset")));
    }

    private JsonObject hit(JsonObject c, JsonObject season, JsonObject ep) {
        JsonObject shown = ep != null ? ep : season != null ? season : c;
        String duration = s(ep != null ? ep : c, "video_duration");
        return o("name", ep != null ? s(ep, "title") : season != null ? s(c, "name") + " - " + s(season, "name") : s(c, "name"),
                "permalink", s(c, "permalink"), "cPermalink", s(season, "permalink"), "is_playlist", 0, "playlist_id", "",
                "content_types_id", s(c, "content_types_id"), "is_episode", ep != null ? "1" : season != null ? "2" : "0",
                "is_converted", num(s(c, "converted"), 0), "movie_id", s(c, "muvi_uniq_id"),
                "movie_stream_uniq_id", ep != null ? s(ep, "movie_stream_uniq_id") : s(c, "movie_stream_uniq_id"),
                "isFreeContent", String.valueOf(num(s(c, "free"), 0)), "parentTitle", ep != null ? s(c, "name") : "",
                "seasonNo", season != null ? s(season, "season_no") : "0", "episodeNo", ep != null ? s(ep, "episode_number") : "0",
                "tvimage", u(s(shown, "poster")), "release_date", s(season != null ? season : c, "release_date"),
                "genre", genre(c), "video_duration", duration, "video_duration_text", durationText(duration));
    }

    /** "01:02:03" -> "1h 2m 3s" style text. */
    private static String durationText(String hms) {
        String[] p = hms.split(":");
        if (p.length != 3) return hms;
        int h = num(p[0], 0), m = num(p[1], 0), sec = num(p[2], 0);
        return ((h > 0 ? h + "h " : "") + (m > 0 ? m + "m " : "") + (sec > 0 || h + m == 0 ? sec + "s" : "")).trim();
    }

    private JsonObject authorize(Req r) {
        String muvi = r.p(MOVIE);
        if (muvi.isEmpty()) return err(411, "The content id is missing");
        JsonObject c = store.contentByMuvi(muvi);
        if (c == null) return err(411, "This title does not exist");
        Store.User u = r.user();
        String stream = norm(r.p("episode_id", "episode_stream_uniq_id", "episodeStreamUniqueId", "stream_id"));
        if (num(s(c, "free"), 0) != 1 && u == null) return err(427, "Please sign in to watch this title");
        if (num(s(c, "published"), 0) != 1) return err(431, r.text("CONTENT_NOT_LIVE", "This title is not available yet"));
        if (store.authorized(u, c, r.p("season_id", "seasonId"), stream)) return o("code", 429, "status", "OK", "msg", "");
        return o("code", 428, "status", "Unpaid", "msg", "Subscribe or rent this title to watch it");
    }

    private JsonObject videoDetails(Req r) {
        JsonObject c = store.contentByMuvi(r.p(MOVIE));
        if (c == null) return err(404, "Unknown content");
        String streamId = r.p("stream_uniq_id", "stream_id");
        Store.Stream st = store.stream(streamId.isEmpty() ? s(c, "movie_stream_uniq_id") : streamId);
        if (st == null || st.content() != c) return err(404, "Unknown stream");
        if (num(s(c, "published"), 0) != 1) return err(431, r.text("CONTENT_NOT_LIVE", "This title is not available yet"));
        Store.User u = r.user();
        String id = st.ep() == null ? s(c, "movie_stream_uniq_id") : s(st.ep(), "movie_stream_uniq_id");
        if (!store.authorized(u, c, st.seasonNo(), id)) return err(428, "Subscribe or rent this title to watch it");
        String video = u(s(st.ep() == null ? c : st.ep(), "video"));
        boolean isVideo = isVideo(c);
        JsonObject a = ok("", "videoUrl", video, "thirdparty_url", "", "licenseUrl", u(s(st.ep() == null ? c : st.ep(), "license")),
                "played_length", String.valueOf(store.position(u, c, id)), "streaming_restriction", 1,
                "no_streaming_device", u == null ? 0 : u.streams.size(),
                "subTitle", isVideo ? subtitles() : List.of(),
                "videoDetails", List.of(o("resolution", "BEST", "url", video)), "videoResolution", "BEST");
        JsonObject ads = st.ep() == null ? c.getAsJsonObject("ads") : st.ep().getAsJsonObject("ads");
        if (ads != null)
            a.add("adsDetails", o("adActive", "1", "vast_tag_hd", u(s(ads, "vast_tag")),
                    "adNetwork", List.of(o("id", "1", "studio_id", "1", "menu", "0", "ad_network_id", "1", "channel_id", "")),
                    "adsTime", o("start", num(s(ads, "start"), 0), "mid", num(s(ads, "mid"), 0), "end", num(s(ads, "end"), 0),
                            "midroll_values", s(ads, "midroll_values"))));
        List<String> intro = strs(c, "skip_intro");
        if (intro.size() == 2)
            a.add("skip_intro", o("starting_intro_time", num(intro.get(0), 0), "ending_intro_time", num(intro.get(1), 0)));
        if (isVideo)
            a.add("frame_info", o("sprite_image", u("media/sprite.png"), "no_of_row", 2, "no_of_column", 4, "thumb_interval", 2));
        return a;
    }

    private JsonObject videoLog(Req r) {
        JsonObject c = store.contentByMuvi(r.p(MOVIE));
        if (c == null) return err(404, "Unknown content");
        Store.User u = r.user();
        String streamId = norm(r.p("episode_id", "stream_uniq_id"));
        Store.Log log = store.logs.get(r.p("log_id"));
        if (log == null) {
            log = new Store.Log();
            log.id = store.newId();
            log.userId = u == null ? "" : u.id;
            log.movieId = s(c, "muvi_uniq_id");
            log.episodeId = streamId;
            store.logs.put(log.id, log);
        }
        String status = r.p("watch_status");
        log.status = status;
        log.played += Math.max(0, r.n(0, "played_length"));
        boolean trailer = r.p("content_type").equals("2");
        if (u != null && !trailer) store.watched(u, c, streamId.isEmpty() ? s(c, "movie_stream_uniq_id") : streamId,
                r.n(0, "resume_time"), status.equals("complete"));
        String restrict = r.p("restrict_stream_id");
        if (u != null && r.p("is_streaming_restriction").equals("1")) {
            if (restrict.isEmpty() || restrict.equals("0") || !u.streams.contains(restrict)) {
                restrict = store.newId();
                u.streams.add(restrict);
            }
            if (r.p("is_active_stream_closed").equals("1")) u.streams.remove(restrict);
        }
        return ok("", "log_id", log.id, "restrict_stream_id", restrict.isEmpty() ? "0" : restrict);
    }
}
