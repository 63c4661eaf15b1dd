/*
 * Stand-in for the app's backend, which can't be had here: the data side. Reads the catalogue
 * (stubs/backend/data.json) once and keeps everything users do (accounts, log-in sessions,
 * devices, favourites, watch positions and history, video logs, purchases) in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {

    /** One playable stream: a movie or single audio (season and ep null), or an episode/track. */
    static final class Stream {
        private final JsonObject content, season, ep;

        Stream(JsonObject content, JsonObject season, JsonObject ep) {
            this.content = content;
            this.season = season;
            this.ep = ep;
        }

        JsonObject content() { return content; }
        JsonObject season() { return season; }
        JsonObject ep() { return ep; }
        String seasonNo() { return season == null ? "0" : s(season, "season_no"); }
    }

    static final class Purchase {
        String kind;            // "subscription" or "ppv"
        JsonObject plan;        // subscription plan (kind subscription)
        String movieId = "", seasonId = "", episodeId = "", type = "", amount = "", source = "";
        LocalDate start, end;
    }

    static final class User {
        String id, name, email, password, isFree, image;
        final List<Map<String, String>> devices = new ArrayList<>();
        final LinkedHashSet<String> favourites = new LinkedHashSet<>();          // muvi ids, oldest first
        final Map<String, Integer> positions = new HashMap<>();                  // "muvi|stream" -> seconds
        final LinkedHashMap<String, Set<String>> history = new LinkedHashMap<>(); // muvi -> season numbers, oldest first
        final List<Purchase> purchases = new ArrayList<>();
        final Set<String> streams = new LinkedHashSet<>();                       // open restricted streams
    }

    static final class Log {
        String id, userId, movieId, episodeId, status;
        int played;
    }

    final JsonObject data;
    final Path mediaDir;
    volatile boolean geoBlocked;

    final List<User> users = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();      // login_history_id -> user id (open sessions)
    final Map<String, String> fcmTokens = new HashMap<>();     // device id -> FCM token
    final Map<String, Log> logs = new HashMap<>();
    private final Map<String, JsonObject> byPermalink = new HashMap<>(), byMuvi = new HashMap<>();
    private final Map<String, Stream> streams = new LinkedHashMap<>();
    private int nextId = 5000;

    Store(Path dir) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mediaDir = dir.resolve("media");
        for (JsonObject c : objs(data, "contents")) {
            byPermalink.put(s(c, "permalink"), c);
            byMuvi.put(s(c, "muvi_uniq_id"), c);
            if (!s(c, "movie_stream_uniq_id").isEmpty()) streams.put(s(c, "movie_stream_uniq_id"), new Stream(c, null, null));
            for (JsonObject season : objs(c, "seasons"))
                for (JsonObject e : objs(season, "episodes")) streams.put(s(e, "movie_stream_uniq_id"), new Stream(c, season, e));
            for (JsonObject e : objs(c, "episodes")) streams.put(s(e, "movie_stream_uniq_id"), new Stream(c, null, e));
        }
        for (JsonObject u : objs(data, "users")) {
            User user = new User();
            user.id = s(u, "id");
            user.name = s(u, "name");
            user.email = s(u, "email");
            user.password = s(u, "password");
            user.isFree = s(u, "isFree");
            user.image = s(u, "image").isEmpty() ? s(u, "profile_image") : s(u, "image");
            users.add(user);
        }
    }

    String newId() { return String.valueOf(++nextId); }

    // ---- catalogue ----

    JsonObject settings() { return data.getAsJsonObject("settings"); }
    JsonObject currency() { return data.getAsJsonObject("currency"); }
    List<JsonObject> contents() { return objs(data, "contents"); }
    JsonObject content(String permalink) { return byPermalink.get(permalink); }
    JsonObject contentByMuvi(String muvi) { return byMuvi.get(muvi); }
    Stream stream(String streamId) { return streams.get(streamId); }

    /** Every episode or track of a series / multi-part audio, in order. */
    List<Stream> episodes(JsonObject c) {
        List<Stream> list = new ArrayList<>();
        for (Stream st : streams.values()) if (st.content == c && st.ep != null) list.add(st);
        return list;
    }

    JsonObject season(String seasonPermalink) {
        for (JsonObject c : contents())
            for (JsonObject season : objs(c, "seasons")) if (s(season, "permalink").equals(seasonPermalink)) return season;
        return null;
    }

    JsonObject seriesOf(JsonObject season) {
        for (JsonObject c : contents()) if (objs(c, "seasons").contains(season)) return c;
        return null;
    }

    JsonObject find(String listKey, String idKey, String id) {
        for (JsonObject o : objs(data, listKey)) if (s(o, idKey).equals(id)) return o;
        return null;
    }

    JsonObject language(String code) { return find("languages", "code", code); }
    JsonObject playlist(String listId) { return find("playlists", "list_id", listId); }
    JsonObject cast(String permalink) { return find("cast", "permalink", permalink); }
    JsonObject ppvPlan(String planId) { return find("ppv_plans", "plan_id", planId); }

    /** A subscription plan by its id or its unique_id (the Fire route sends the unique_id). */
    JsonObject plan(String id) {
        for (JsonObject p : objs(data, "subscription_plans"))
            if (s(p, "id").equals(id) || s(p, "unique_id").equals(id)) return p;
        return null;
    }

    JsonObject category(String idOrPermalink) {
        for (JsonObject c : objs(data, "categories"))
            if (s(c, "id").equals(idOrPermalink) || s(c, "permalink").equals(idOrPermalink)) return c;
        return null;
    }

    // ---- users ----

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User addUser(String name, String email, String password) {
        User u = new User();
        u.id = newId();
        u.name = name;
        u.email = email.trim();
        u.password = password;
        u.isFree = "0";
        u.image = "";
        users.add(u);
        return u;
    }

    Purchase activeSubscription(User u) {
        if (u == null) return null;
        LocalDate today = LocalDate.now();
        for (Purchase p : u.purchases)
            if (p.kind.equals("subscription") && !today.isBefore(p.start) && today.isBefore(p.end)) return p;
        return null;
    }

    Purchase subscribe(User u, JsonObject plan, String amount, String source) {
        Purchase p = new Purchase();
        p.kind = "subscription";
        p.plan = plan;
        p.amount = amount.isEmpty() ? s(plan, "price") : amount;
        p.source = source;
        p.start = LocalDate.now();
        long n = Math.max(1, num(s(plan, "frequency"), 1));
        switch (s(plan, "recurrence").toLowerCase()) {
            case "day": p.end = p.start.plusDays(n); break;
            case "week": p.end = p.start.plusWeeks(n); break;
            case "year": p.end = p.start.plusYears(n); break;
            default: p.end = p.start.plusMonths(n);
        }
        u.purchases.add(p);
        return p;
    }

    /**
     * The play gate: free content, a free user, an active subscription for subscription content,
     * or a pay-per-view purchase of the whole content, of the episode's season or of the episode.
     */
    boolean authorized(User u, JsonObject c, String seasonId, String streamId) {
        if (num(s(c, "free"), 0) == 1) return true;
        if (u == null) return false;
        if ("1".equals(u.isFree)) return true;
        if (num(s(c, "subscription"), 0) == 1 && activeSubscription(u) != null) return true;
        Stream st = stream(streamId);
        String season = st != null && st.content == c && st.season != null ? st.seasonNo() : norm(seasonId);
        for (Purchase p : u.purchases) {
            if (!p.kind.equals("ppv") || !p.movieId.equals(s(c, "muvi_uniq_id"))) continue;
            if (p.type.isEmpty() || p.type.equals("show")) return true;
            if (p.type.equals("season") && !season.isEmpty() && p.seasonId.equals(season)) return true;
            if (p.type.equals("episode") && !streamId.isEmpty() && p.episodeId.equals(streamId)) return true;
        }
        return false;
    }

    /** Remembers where a user stopped and what they watched (video logs of the main content). */
    void watched(User u, JsonObject c, String streamId, int resumeSeconds, boolean complete) {
        u.positions.put(s(c, "muvi_uniq_id") + "|" + streamId, complete ? 0 : Math.max(0, resumeSeconds));
        String muvi = s(c, "muvi_uniq_id");
        Set<String> seasons = u.history.remove(muvi);
        if (seasons == null) seasons = new TreeSet<>();
        Stream st = stream(streamId);
        if (st != null && st.season != null) seasons.add(st.seasonNo());
        u.history.put(muvi, seasons);
    }

    int position(User u, JsonObject c, String streamId) {
        if (u == null) return 0;
        Integer p = u.positions.get(s(c, "muvi_uniq_id") + "|" + streamId);
        return p == null ? 0 : p;
    }

    // ---- small JSON helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) list.add(x.getAsJsonObject());
        return list;
    }

    static List<String> strs(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) list.add(x.getAsString());
        return list;
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "" and "0" both mean "none" in the app's season and episode ids. */
    static String norm(String id) { return id == null || id.trim().equals("0") ? "" : id.trim(); }
}
