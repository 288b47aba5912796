/*
 * Stands in for the Kupi API server's chains ("接龙", feeds of category 4) endpoints: start a
 * chain, list and add its entries, like the chain or an entry.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.exclude;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.include;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class ChainHandlers {

    private ChainHandlers() {
    }

    static void register() {
        StubServer.post("chains/publish", ChainHandlers::publish);
        StubServer.get("chains/list", ChainHandlers::list);
        StubServer.post("chains/add", ChainHandlers::add);
        StubServer.post("chains/like", r -> like(r, true));
        StubServer.post("chains/like/cancel", r -> like(r, false));
    }

    private static Object publish(StubServer.Request r) {
        if (r.param("title").isEmpty() || r.param("content").isEmpty()) {
            throw new StubServer.Failure("标题和内容不能为空");
        }
        JsonObject feed = FeedHandlers.newFeed(r.store, r.user(), r.intParam("type", 4), r.param("content"));
        feed.addProperty("title", r.param("title"));
        r.message = "发布成功";
        return null;
    }

    /** PAGE: the chain's entries, first added first. */
    private static Object list(StubServer.Request r) {
        String chainId = r.param("chainId");
        List<JsonObject> entries = r.store.rows("chainEntries", e -> str(e, "_chain").equals(chainId));
        Collections.reverse(entries);
        return obj("list", page(entries, r.page(), Store.PAGE_SIZE).stream()
                .map(e -> entryView(r.store, e, chainId, r.viewer())).toList());
    }

    /** Adds an entry by the user; the answer carries the entry's id in chainId. */
    private static Object add(StubServer.Request r) {
        JsonObject user = r.user();
        JsonObject chain = r.store.require("feeds", r.param("chainId"), "接龙");
        if (r.param("content").isEmpty()) {
            throw new StubServer.Failure("内容不能为空");
        }
        JsonObject entry = r.store.insert("chainEntries", obj("_chain", str(chain, "id"),
                "_user", str(user, "id"), "content", r.param("content"),
                "createtime", Store.time(System.currentTimeMillis()), "likecount", 0, "type", 0));
        count(chain, "floorcount", 1);
        return entryView(r.store, entry, str(entry, "id"), str(user, "id"));
    }

    /** chainId names a chain (a feed) or one of its entries. */
    private static Object like(StubServer.Request r, boolean like) {
        String viewer = str(r.user(), "id");
        JsonObject target = r.store.find("chainEntries", r.param("chainId"));
        if (target == null) {
            target = r.store.require("feeds", r.param("chainId"), "接龙");
        }
        if (like ? include(target, "_likers", viewer) : exclude(target, "_likers", viewer)) {
            count(target, "likecount", like ? 1 : -1);
        }
        return null;
    }

    private static JsonObject entryView(Store store, JsonObject entry, String chainId, String viewer) {
        JsonObject view = Store.out(entry);
        view.addProperty("chainId", chainId);
        view.addProperty("isLiked", has(entry, "_likers", viewer) ? "1" : "0");
        JsonObject author = store.find("users", str(entry, "_user"));
        if (author != null) {
            view.add("userInfo", store.userView(author, viewer));
        }
        return view;
    }
}
