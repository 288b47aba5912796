/*
 * Stands in for the Kupi API server's topic endpoints: topics grouped by their type, pages of
 * topics, the user's followed topics, follow and unfollow, and the topic tab's banner.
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
