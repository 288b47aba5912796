/*
 * Stands in for the Kupi API server's comment endpoints: like, unlike and delete a comment, and
 * the comments of a profile tab. Comment rows hold a feed comment (depth 1) or a reply (depth > 1
 * with rootCommentId, the thread's first comment, and commentId, the comment replied to).
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonObject;

import java.util.List;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.exclude;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.include;
import static com.elnevan.kupi.stubserver.Store.num;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class CommentHandlers {

    private CommentHandlers() {
    }

    static void register() {
        StubServer.post("comment/like", r -> like(r, true));
        StubServer.post("comment/like/cancel", r -> like(r, false));
        StubServer.post("comment/delete", CommentHandlers::delete);
        StubServer.get("user/comments", CommentHandlers::userComments);
    }

    /** The replies in a comment's thread: those answering it or starting from it. */
    static List<JsonObject> replies(Store store, String commentId) {
        return store.rows("comments", c -> str(c, "commentId").equals(commentId)
                || str(c, "rootCommentId").equals(commentId));
    }

    private static Object like(StubServer.Request r, boolean like) {
        String viewer = str(r.user(), "id");
        JsonObject comment = r.store.require("comments", r.param("commentId"), "评论");
        if (like && include(comment, "_likers", viewer)) {
            count(comment, "likecount", 1);
            r.store.notify(str(comment, "userid"), "2", viewer, str(comment, "objid"),
                    str(comment, "id"), str(comment, "content"));
        } else if (!like && exclude(comment, "_likers", viewer)) {
            count(comment, "likecount", -1);
        }
        return null;
    }

    /** The author deletes the comment with the replies in its thread. */
    private static Object delete(StubServer.Request r) {
        JsonObject user = r.user();
        JsonObject comment = r.store.require("comments", r.param("commentId"), "评论");
        if (!str(comment, "userid").equals(str(user, "id"))) {
            throw new StubServer.Failure("只能删除自己的评论");
        }
        replies(r.store, str(comment, "id")).forEach(c -> r.store.delete("comments", c));
        r.store.delete("comments", comment);
        r.message = "删除成功";
        return null;
    }

    /** PAGE: the user's comments, newest first, with the header counters. */
    private static Object userComments(StubServer.Request r) {
        String userId = r.param("userId");
        List<JsonObject> comments = r.store.rows("comments", c -> str(c, "userid").equals(userId));
        List<JsonObject> feeds = r.store.rows("feeds", f -> str(f, "userid").equals(userId));
        long beLiked = 0;
        long excellent = 0;
        long commentInteract = 0;
        long feedInteract = 0;
        for (JsonObject c : comments) {
            beLiked += num(c, "likecount");
            excellent += num(c, "isexcellent");
            commentInteract += num(c, "likecount") + replies(r.store, str(c, "id")).size();
        }
        for (JsonObject f : feeds) {
            beLiked += num(f, "likecount");
            feedInteract += num(f, "likecount") + num(r.store.feedView(f, userId), "commentcount");
        }
        List<JsonObject> rows = page(comments, r.page(), r.pageSize()).stream().map(c -> {
            JsonObject view = Store.out(c);
            view.addProperty("isLiked", has(c, "_likers", r.viewer()) ? 1 : 0);
            view.addProperty("commentcount", String.valueOf(replies(r.store, str(c, "id")).size()));
            JsonObject feed = r.store.find("feeds", str(c, "objid"));
            if (feed != null) {
                view.add("feed", r.store.feedView(feed, r.viewer()));
            }
            return view;
        }).toList();
        return obj("data", rows, "totalCount", comments.size(),
                "ohterData", obj("beLikedCount", String.valueOf(beLiked),
                        "excellentCommentCount", String.valueOf(excellent),
                        "feedInteractCount", String.valueOf(feedInteract),
                        "commentInteractCount", String.valueOf(commentInteract)));
    }
}
