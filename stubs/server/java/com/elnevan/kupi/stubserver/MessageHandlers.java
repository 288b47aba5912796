/*
 * Stands in for the Kupi API server's news endpoints: unread counts, announcements, assistant
 * messages, the users behind a message, and the IM token and status (the IM stand-in never
 * connects). Message rows are written by Store.notify when someone comments, likes or follows.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.elnevan.kupi.stubserver.Store.num;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register() {
        StubServer.get("message/status", MessageHandlers::status);
        StubServer.get("message/announcements", r -> page(r.store.rows("announcements", a -> true),
                r.page(), r.pageSize()).stream().map(Store::out).toList());
        StubServer.get("message/assistant", r -> page(r.store.rows("assistantMessages", a -> true),
                r.page(), r.pageSize()).stream().map(Store::out).toList());
        StubServer.get("message/users", MessageHandlers::users);
        StubServer.get("im/token", r -> {
            JsonObject user = r.user();
            if (!user.has("_imToken")) {
                user.addProperty("_imToken", UUID.randomUUID().toString());
            }
            return obj("token", str(user, "_imToken"));
        });
        StubServer.get("im/status", r -> obj("baned", str(r.user(), "_baned"), "limited", str(r.user, "_limited")));
    }

    /** Counts of what is newer than each lastRead…Datetime (ms), the latest notices, and the caller's messages grouped. */
    private static Object status(StubServer.Request r) {
        List<JsonObject> announcements = r.store.rows("announcements",
                a -> num(a, "_time") > r.longParam("lastReadAnnounceDatetime"));
        List<JsonObject> assistant = r.store.rows("assistantMessages",
                a -> num(a, "_time") > r.longParam("lastReadAssistantMsgDatetime"));
        JsonObject latestAnnounce = latest(r.store, "announcements");
        JsonObject latestAssistant = latest(r.store, "assistantMessages");
        return obj("announceContent", str(latestAnnounce, "title"),
                "announceDate", latestAnnounce.has("_time") ? Store.time(num(latestAnnounce, "_time")) : "",
                "assistantMsgContent", str(latestAssistant, "title"),
                "assistantMsgDate", latestAssistant.has("_time") ? Store.time(num(latestAssistant, "_time")) : "",
                "hasAnnounceNum", String.valueOf(announcements.size()),
                "hasAssistantMsgNum", String.valueOf(assistant.size()),
                "hasReadCommentMsgNum", unread(r, "1", "lastReadCommentMsgDatetime"),
                "hasReadLikeMsgNum", unread(r, "2", "lastReadLikeMsgDatetime"),
                "hasReadFollowMsgNum", unread(r, "3", "lastReadFollowMsgDatetime"),
                "list", groups(r).values().stream().map(group -> view(r.store, group)).toList());
    }

    private static JsonObject latest(Store store, String table) {
        return store.table(table).size() == 0 ? new JsonObject() : store.table(table).get(0).getAsJsonObject();
    }

    private static String unread(StubServer.Request r, String type, String lastRead) {
        return String.valueOf(mine(r).stream().filter(m -> str(m, "type").equals(type)
                && num(m, "updatetime") > r.longParam(lastRead)).count());
    }

    private static List<JsonObject> mine(StubServer.Request r) {
        String me = r.user == null ? "" : str(r.user, "id");
        return r.store.rows("messages", m -> str(m, "_to").equals(me));
    }

    /** The caller's messages about one thing (type, feed, comment), newest first. */
    private static Map<String, List<JsonObject>> groups(StubServer.Request r) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject m : mine(r)) {
            groups.computeIfAbsent(str(m, "type") + "/" + str(m, "feedId") + "/" + str(m, "commentId"),
                    key -> new ArrayList<>()).add(m);
        }
        return groups;
    }

    /** A PersonalMessage: the newest message of the group with its sender, feed and count. */
    private static JsonObject view(Store store, List<JsonObject> group) {
        JsonObject message = group.get(0);
        JsonObject view = Store.out(message);
        view.addProperty("num", String.valueOf(group.size()));
        JsonObject sender = store.find("users", str(message, "userid"));
        if (sender != null) {
            view.addProperty("username", str(sender, "nickname"));
            view.addProperty("avatar", str(sender, "avatar"));
        }
        JsonObject feed = store.find("feeds", str(message, "feedId"));
        if (feed != null) {
            view.addProperty("feedContent", str(feed, "content"));
            view.addProperty("feedCategory", str(feed, "category"));
            JsonArray images = feed.getAsJsonArray("imglist");
            JsonArray videos = feed.getAsJsonArray("videos");
            view.add("images", images);
            view.add("videos", videos);
            if (images != null && images.size() > 0) {
                view.addProperty("feedThumbnail", str(images.get(0).getAsJsonObject(), "thumbnail"));
            } else if (videos != null && videos.size() > 0) {
                view.addProperty("feedThumbnail", str(videos.get(0).getAsJsonObject(), "firstpic"));
            }
        }
        return view;
    }

    /** PAGE: the senders of the messages grouped with messageId, as the caller sees them. */
    private static Object users(StubServer.Request r) {
        for (List<JsonObject> group : groups(r).values()) {
            if (group.stream().anyMatch(m -> str(m, "id").equals(r.param("messageId")))) {
                Map<String, JsonObject> senders = new LinkedHashMap<>();
                for (JsonObject m : group) {
                    JsonObject sender = r.store.find("users", str(m, "userid"));
                    if (sender != null) {
                        senders.putIfAbsent(str(sender, "id"), sender);
                    }
                }
                return r.store.userViews(page(new ArrayList<>(senders.values()), r.page(), r.pageSize()), r.viewer());
            }
        }
        throw new StubServer.Failure("消息不存在");
    }
}
