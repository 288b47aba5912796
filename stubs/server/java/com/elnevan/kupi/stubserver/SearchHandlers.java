/*
 * Stands in for the Kupi API server's search endpoints: feeds, users and topics whose text holds
 * the keyword (case-insensitive), paged.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonObject;

import java.util.List;

import static com.elnevan.kupi.stubserver.Store.contains;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;

final class SearchHandlers {

    private SearchHandlers() {
    }

    static void register() {
        StubServer.get("search/feeds", r -> {
            String keyword = r.param("keyword").trim();
            List<JsonObject> feeds = r.store.rows("feeds",
                    f -> contains(f, "content", keyword) || contains(f, "title", keyword));
            return obj("feeds", r.store.feedViews(page(feeds, r.page(), Store.PAGE_SIZE), r.viewer()));
        });
        StubServer.get("search/users", r -> UserHandlers.users(r,
                r.store.rows("users", u -> contains(u, "nickname", r.param("keyword").trim()))));
        StubServer.get("search/topics", r -> {
            String keyword = r.param("keyword").trim();
            List<JsonObject> topics = r.store.rows("topics",
                    t -> contains(t, "name", keyword) || contains(t, "desc", keyword));
            return obj("topics", r.store.topicViews(page(topics, r.page(), Store.PAGE_SIZE), r.viewer()));
        });
    }
}
