/*
 * Stands in for the Kupi API server's feed endpoints: the home lists (by cursor), detail, like,
 * collect, share, play, delete, report and the feeds of a profile tab.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.exclude;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.ids;
import static com.elnevan.kupi.stubserver.Store.include;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class FeedHandlers {

    private FeedHandlers() {
    }

    static void register() {
        StubServer.get("feed/home", FeedHandlers::home);
        StubServer.get("feed/detail", r -> {
            JsonObject feed = r.store.find("feeds", r.param("feedId"));
            return feed == null ? null : r.store.feedView(feed, r.viewer());
        });
        StubServer.post("feed/praise", r -> praise(r, true));
        StubServer.post("feed/praise/cancel", r -> praise(r, false));
        StubServer.post("feed/collect", r -> collect(r, true));
        StubServer.post("feed/collect/cancel", r -> collect(r, false));
        StubServer.post("feed/share", FeedHandlers::share);
        StubServer.post("feed/play", FeedHandlers::play);
        StubServer.post("feed/delete", FeedHandlers::delete);
        StubServer.post("feed/report", FeedHandlers::report);
        StubServer.get("user/feeds", FeedHandlers::userFeeds);
    }

    /**
     * A new feed of the user, newest in every list: category 0 text, 1 video, 2 images/GIF,
     * 4 chains; counts start at 0. The caller adds title, imglist, videos or a "_topic".
     */
    static JsonObject newFeed(Store store, JsonObject user, int category, String content) {
        JsonObject feed = obj("category", category, "content", content, "title", "",
                "userid", Long.parseLong(str(user, "id")), "createtimestamp", System.currentTimeMillis(),
                "likecount", "0", "sharecount", "0", "likeCountInc", "0", "commentCountInc", "0",
                "shareCountInc", "0", "floorcount", "0", "verifystatus", 20, "status", 1, "canShare", true,
                "imglist", new JsonArray(), "videos", new JsonArray());
        return store.insert("feeds", feed);
    }

    /**
     * CURSOR: the pageSize feeds after lastFeedId ("0" = from the top) of list homeListType:
     * "0" all, "10" those of the users the caller follows, any other number that category.
     */
    private static Object home(StubServer.Request r) {
        String type = r.param("homeListType");
        List<JsonObject> list = r.store.rows("feeds", feed -> switch (type) {
            case "", "0" -> true;
            case "10" -> has(r.user, "_follows", str(feed, "userid"));
            default -> type.equals(str(feed, "category"));
        });
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i), "id").equals(r.param("lastFeedId"))) {
                from = i + 1;
            }
        }
        List<JsonObject> next = list.subList(from, Math.min(list.size(), from + r.pageSize()));
        return r.store.feedViews(next, r.viewer());
    }

    /** The liker is the signed-in user, else the device. */
    private static Object praise(StubServer.Request r, boolean like) {
        JsonObject feed = r.store.require("feeds", r.param("feedId"), "内容");
        String liker = r.viewer();
        if (liker.isEmpty()) {
            throw new StubServer.Failure("参数错误");
        }
        if (like && include(feed, "_likers", liker)) {
            count(feed, "likecount", 1);
            r.store.notify(str(feed, "userid"), "2", liker, str(feed, "id"), "", "");
        } else if (!like && exclude(feed, "_likers", liker)) {
            count(feed, "likecount", -1);
        }
        return null;
    }

    private static Object collect(StubServer.Request r, boolean collect) {
        JsonObject user = r.user();
        String id = str(r.store.require("feeds", r.param("feedId"), "内容"), "id");
        if (collect) {
            include(user, "_collects", id);
        } else {
            exclude(user, "_collects", id);
        }
        return null;
    }

    private static Object share(StubServer.Request r) {
        count(r.store.require("feeds", r.param("feedId"), "内容"), "sharecount", 1);
        if (r.user != null) {
            count(r.user, "_share", 1);
        }
        return null;
    }

    /** One play of the feed's video (the feed is named by its id or its video's id). */
    private static Object play(StubServer.Request r) {
        String id = r.param("feedId");
        for (JsonElement feed : r.store.table("feeds")) {
            JsonArray videos = feed.getAsJsonObject().getAsJsonArray("videos");
            if (videos != null && videos.size() > 0) {
                JsonObject video = videos.get(0).getAsJsonObject();
                if (id.equals(str(feed.getAsJsonObject(), "id")) || id.equals(str(video, "id"))) {
                    count(video, "playtimes", 1);
                    return null;
                }
            }
        }
        throw new StubServer.Failure("视频不存在");
    }

    private static Object delete(StubServer.Request r) {
        JsonObject user = r.user();
        JsonObject feed = r.store.require("feeds", r.param("feedId"), "内容");
        if (!str(feed, "userid").equals(str(user, "id"))) {
            throw new StubServer.Failure("只能删除自己发布的内容");
        }
        r.store.delete("feeds", feed);
        r.store.rows("comments", c -> str(c, "objid").equals(str(feed, "id")))
                .forEach(c -> r.store.delete("comments", c));
        r.message = "删除成功";
        return null;
    }

    private static Object report(StubServer.Request r) {
        r.store.require("feeds", r.param("feedId"), "内容");
        r.store.table("reports").add(obj("feedId", r.param("feedId"), "_by", r.viewer(),
                "type", r.param("type"), "content", r.param("content")));
        r.message = "举报成功，我们会尽快处理";
        return null;
    }

    /** PAGE: type "1" published by userId, "2" liked by userId, "3" collected by userId. */
    private static Object userFeeds(StubServer.Request r) {
        String userId = r.param("userId");
        List<JsonObject> feeds = new ArrayList<>();
        switch (r.param("type")) {
            case "1" -> feeds = r.store.rows("feeds", f -> str(f, "userid").equals(userId));
            case "2" -> feeds = r.store.rows("feeds", f -> has(f, "_likers", userId));
            case "3" -> {
                JsonObject user = r.store.find("users", userId);
                JsonArray collects = user == null ? new JsonArray() : ids(user, "_collects");
                for (int i = collects.size() - 1; i >= 0; i--) {
                    JsonObject feed = r.store.find("feeds", collects.get(i).getAsString());
                    if (feed != null) {
                        feeds.add(feed);
                    }
                }
            }
            default -> throw new StubServer.Failure("参数错误");
        }
        return obj("data", r.store.feedViews(page(feeds, r.page(), r.pageSize()), r.viewer()),
                "totalCount", feeds.size());
    }
}
