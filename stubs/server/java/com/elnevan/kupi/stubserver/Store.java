/*
 * Stands in for the Kupi API server's database: the seed file stubserver/seed.json loaded into
 * Gson trees that the handlers read and change in place.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables (JSON arrays of objects) under the seed's top-level names: users, feeds, comments,
 * chainEntries, topics, banners, announcements, assistantMessages, messages, consumeItems,
 * beanLogs, consumeLogs, reports; single objects init, version, tasks, guideSettings.
 * Rows carry the beans' JSON field names; a field whose name starts with "_" is the server's own
 * (relations such as "_follows", "_likers", owners, stock, times) and is left out of answers.
 * "$BASE/" in the seed is the server's own address.
 */
final class Store {

    static final int PAGE_SIZE = 20;
    private static final Gson GSON = new Gson();

    final JsonObject db;
    /** token -> user id of signed-in users. */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> the SMS code last sent to it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Where the files the app uploaded are served, below the server's address. */
    static final String UPLOADS = "media/upload/";
    /** file name -> bytes of the files the app uploaded. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** The server's address, "http://127.0.0.1:PORT/". */
    final String baseUrl;
    private long nextId = 10000;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("$BASE/", baseUrl);
            db = new JsonParser().parse(seed).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- tables ----

    JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (filter.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    JsonObject find(String table, String id) {
        List<JsonObject> found = rows(table, row -> id.equals(str(row, "id")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row, or the failure "…不存在" when there is none. */
    JsonObject require(String table, String id, String what) {
        JsonObject row = find(table, id);
        if (row == null) {
            throw new StubServer.Failure(what + "不存在");
        }
        return row;
    }

    /** Adds a row in front (lists are kept newest first) with a new id and answers it. */
    JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", String.valueOf(++nextId));
        JsonArray rows = new JsonArray();
        rows.add(row);
        rows.addAll(table(table));
        db.add(table, rows);
        return row;
    }

    void delete(String table, JsonObject row) {
        table(table).remove(row);
    }

    JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }

    // ---- fields ----

    static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject row, String field) {
        String value = str(row, field);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** Adds delta to a count, keeping it a numeric string or a number as the bean has it. */
    static void count(JsonObject row, String field, long delta) {
        long value = Math.max(0, num(row, field) + delta);
        JsonElement old = row.get(field);
        if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
            row.addProperty(field, value);
        } else {
            row.addProperty(field, String.valueOf(value));
        }
    }

    /** The id set kept in a "_" field (created empty). */
    static JsonArray ids(JsonObject row, String field) {
        if (!row.has(field)) {
            row.add(field, new JsonArray());
        }
        return row.getAsJsonArray(field);
    }

    static boolean has(JsonObject row, String field, String id) {
        return row != null && ids(row, field).contains(new JsonPrimitive(id));
    }

    /** Adds id to the set; false when it was there already. */
    static boolean include(JsonObject row, String field, String id) {
        if (has(row, field, id)) {
            return false;
        }
        ids(row, field).add(id);
        return true;
    }

    /** Takes id out of the set; false when it was not there. */
    static boolean exclude(JsonObject row, String field, String id) {
        return ids(row, field).remove(new JsonPrimitive(id));
    }

    static boolean contains(JsonObject row, String field, String keyword) {
        return !keyword.isEmpty() && str(row, field).toLowerCase().contains(keyword.toLowerCase());
    }

    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.min(rows.size(), Math.max(0, page) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** An answer object from names and values: obj("list", users, "totalCount", 3). */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return object;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A copy for an answer: the server's own "_" fields left out. */
    static JsonObject out(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    // ---- rows as the viewer (a user id, a device id or "") sees them ----

    JsonObject userView(JsonObject user, String viewer) {
        JsonObject view = out(user);
        String id = str(user, "id");
        boolean follows = has(find("users", viewer), "_follows", id);
        view.addProperty("currentFollowTarget", follows ? 1 : 0);
        view.addProperty("targetFollowCurrent", has(user, "_follows", viewer) ? 1 : 0);
        view.addProperty("following", follows);
        if (!id.equals(viewer)) {
            view.remove("mobile");
        }
        return view;
    }

    JsonObject feedView(JsonObject feed, String viewer) {
        JsonObject view = out(feed);
        String id = str(feed, "id");
        JsonObject author = find("users", str(feed, "userid"));
        if (num(feed, "isanonymous") == 1) {
            // an anonymous post's author: a name only, no id or avatar
            view.remove("userid");
            view.add("userInfo", obj("nickname", "匿名用户"));
        } else if (author != null) {
            view.add("userInfo", userView(author, viewer));
        }
        JsonObject topic = find("topics", str(feed, "_topic"));
        if (topic != null) {
            view.add("topicInfo", topicView(topic, viewer));
        }
        view.addProperty("isLiked", has(feed, "_likers", viewer) ? 1 : 0);
        view.addProperty("isUnlike", has(feed, "_unlikers", viewer) ? 1 : 0);
        view.addProperty("unlikecount", String.valueOf(num(feed, "unlikecount")));
        view.addProperty("isCollected", has(find("users", viewer), "_collects", id) ? 1 : 0);
        view.addProperty("commentcount", String.valueOf(rows("comments", c -> id.equals(str(c, "objid"))).size()));
        return view;
    }

    JsonObject topicView(JsonObject topic, String viewer) {
        JsonObject view = out(topic);
        view.addProperty("collected", has(find("users", viewer), "_topics", str(topic, "id")));
        return view;
    }

    List<JsonObject> feedViews(List<JsonObject> feeds, String viewer) {
        List<JsonObject> views = new ArrayList<>();
        feeds.forEach(feed -> views.add(feedView(feed, viewer)));
        return views;
    }

    List<JsonObject> userViews(List<JsonObject> users, String viewer) {
        List<JsonObject> views = new ArrayList<>();
        users.forEach(user -> views.add(userView(user, viewer)));
        return views;
    }

    List<JsonObject> topicViews(List<JsonObject> topics, String viewer) {
        List<JsonObject> views = new ArrayList<>();
        topics.forEach(topic -> views.add(topicView(topic, viewer)));
        return views;
    }

    /**
     * A news message for user "to" about what "from" did (type "1" comment, "2" like,
     * "3" follow); none for one's own doings or a guest's.
     */
    void notify(String to, String type, String from, String feedId, String commentId, String commentContent) {
        if (to.equals(from) || find("users", from) == null || find("users", to) == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("_to", to);
        message.addProperty("type", type);
        message.addProperty("userid", from);
        message.addProperty("feedId", feedId);
        message.addProperty("commentId", commentId);
        message.addProperty("commentContent", commentContent);
        message.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
        insert("messages", message);
        // the app reloads its message counts (WsBean type 20)
        StubServer.push(to, "{\"type\":20}");
    }
}
