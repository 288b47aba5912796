/*
 * Stands in for the Kupi API server's topic endpoints: topics grouped by their type, pages of
 * topics, the user's followed topics, a topic's page of posts, follow and unfollow, and the topic
 * tab's banner.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.exclude;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.include;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class TopicHandlers {

    private TopicHandlers() {
    }

    static void register() {
        StubServer.get("topic/sorted", TopicHandlers::sorted);
        StubServer.get("topic/list", r -> obj(
                "topics", r.store.topicViews(page(r.store.rows("topics", t -> true), r.page(), Store.PAGE_SIZE), r.viewer()),
                "collection", r.page() == 0 ? r.store.topicViews(followed(r), r.viewer()) : null));
        StubServer.get("topic/more", r -> obj("topics", r.store.topicViews(
                r.store.rows("topics", t -> str(t, "_type").equals(r.param("title"))), r.viewer())));
        StubServer.get("topic/followed", r -> {
            List<JsonObject> followed = followed(r);
            List<JsonObject> topics = followed.isEmpty() ? r.store.rows("topics", t -> true) : followed;
            return obj("isCollection", !followed.isEmpty(), "topics", r.store.topicViews(topics, r.viewer()));
        });
        // The topic offered to a new post: the first one running a campaign (a guide text).
        StubServer.get("topic/default", r -> r.store.rows("topics", t -> !str(t, "actinfo").isEmpty()).stream()
                .findFirst().map(t -> r.store.topicView(t, r.viewer())).orElse(null));
        StubServer.get("topic/detail", TopicHandlers::detail);
        StubServer.post("topic/follow", r -> follow(r, true));
        StubServer.post("topic/follow/cancel", r -> follow(r, false));
        StubServer.get("topic/banners", r -> {
            List<JsonObject> ads = r.store.rows("banners", b -> true).stream().map(Store::out).toList();
            return obj("ads", ads, "count", ads.size());
        });
    }

    /** Groups in the order their type first appears. */
    private static Object sorted(StubServer.Request r) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject topic : r.store.rows("topics", t -> true)) {
            groups.computeIfAbsent(str(topic, "_type"), type -> new ArrayList<>()).add(topic);
        }
        List<JsonObject> list = new ArrayList<>();
        groups.forEach((type, topics) -> list.add(obj("topictype", type, "topics", r.store.topicViews(topics, r.viewer()))));
        return obj("topics", list);
    }

    /**
     * A topic's page: the caller's follow state, the follower count, the topic's posts newest
     * first, and the authors with the most posts in it. type "loadmore": the posts after feedId
     * (by page when feedId is unknown); "refresh": the posts newer than feedId, the first page
     * when feedId is "".
     */
    private static Object detail(StubServer.Request r) {
        JsonObject topic = r.store.require("topics", r.param("topicId"), "话题");
        String id = str(topic, "id");
        List<JsonObject> feeds = r.store.rows("feeds", f -> id.equals(str(f, "_topic")));
        int at = -1;
        for (int i = 0; i < feeds.size(); i++) {
            if (str(feeds.get(i), "id").equals(r.param("feedId"))) {
                at = i;
            }
        }
        List<JsonObject> list;
        if ("loadmore".equals(r.param("type"))) {
            list = at < 0 ? page(feeds, r.page(), Store.PAGE_SIZE)
                    : feeds.subList(at + 1, Math.min(feeds.size(), at + 1 + Store.PAGE_SIZE));
        } else {
            list = at < 0 ? page(feeds, 0, Store.PAGE_SIZE) : feeds.subList(Math.max(0, at - Store.PAGE_SIZE), at);
        }
        Map<String, Integer> posts = new LinkedHashMap<>();
        for (JsonObject feed : feeds) {
            if (Store.num(feed, "isanonymous") == 0) {
                posts.merge(str(feed, "userid"), 1, Integer::sum);
            }
        }
        List<JsonObject> active = posts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
                .map(e -> r.store.find("users", e.getKey())).filter(u -> u != null)
                .map(u -> obj("id", str(u, "id"), "avatar", str(u, "avatar"))).toList();
        return obj("collected", has(r.store.find("users", r.viewer()), "_topics", id),
                "focusCount", str(topic, "focusCount"),
                "feedList", r.store.feedViews(list, r.viewer()),
                "showActiveUsers", !active.isEmpty(), "mostActiveUsers", active,
                "activeUserRankText", "活跃用户榜");
    }

    private static List<JsonObject> followed(StubServer.Request r) {
        List<JsonObject> topics = new ArrayList<>();
        if (r.user != null) {
            for (JsonElement id : Store.ids(r.user, "_topics")) {
                JsonObject topic = r.store.find("topics", id.getAsString());
                if (topic != null) {
                    topics.add(topic);
                }
            }
        }
        return topics;
    }

    private static Object follow(StubServer.Request r, boolean follow) {
        JsonObject user = r.user();
        JsonObject topic = r.store.require("topics", r.param("topicId"), "话题");
        String id = str(topic, "id");
        if (follow && include(user, "_topics", id)) {
            count(topic, "focusCount", 1);
        } else if (!follow && exclude(user, "_topics", id)) {
            count(topic, "focusCount", -1);
        }
        return null;
    }
}
