/*
 * Stands in for the Kupi API server's comment endpoints: like, unlike and delete a comment, and
 * the comments of a profile tab. Comment rows hold a feed comment (depth 1) or a reply (depth > 1
 * with rootCommentId, the thread's first comment, and commentId, the comment replied to).
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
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
        StubServer.get("comment/detail", CommentHandlers::thread);
        StubServer.post("comment/report", CommentHandlers::report);
        StubServer.get("comment/list", CommentHandlers::list);
        StubServer.get("comment/hotList", CommentHandlers::hotList);
        StubServer.post("comment/add", CommentHandlers::add);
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

    /** A comment with all the replies of its thread, newest first, as the viewer sees them. */
    private static Object thread(StubServer.Request r) {
        JsonObject root = r.store.find("comments", r.param("commentId"));
        if (root == null) {
            return obj("rootComment", null, "comments", List.of());
        }
        List<JsonObject> replies = replies(r.store, str(root, "id")).stream()
                .map(c -> threadView(r.store, c, r.viewer())).toList();
        return obj("rootComment", threadView(r.store, root, r.viewer()), "comments", replies);
    }

    /** A comment row of the thread (bean.CommentBean): its author, whom it answers, the viewer's like and follow. */
    private static JsonObject threadView(Store store, JsonObject c, String viewer) {
        JsonObject view = Store.out(c);
        JsonObject author = store.find("users", str(c, "userid"));
        view.addProperty("userNickname", author == null ? "" : str(author, "nickname"));
        view.addProperty("userAvatar", author == null ? "" : str(author, "avatar"));
        JsonObject answered = store.find("comments", str(c, "commentId"));
        JsonObject answeredAuthor = answered == null ? null : store.find("users", str(answered, "userid"));
        view.addProperty("replyUserId", answeredAuthor == null ? "" : str(answeredAuthor, "id"));
        view.addProperty("replyUserNickname", answeredAuthor == null ? "" : str(answeredAuthor, "nickname"));
        view.addProperty("replyDirectly", answered == null || str(c, "commentId").equals(str(c, "rootCommentId")));
        view.addProperty("liked", has(c, "_likers", viewer));
        view.addProperty("currentFollowTarget", has(store.find("users", viewer), "_follows", str(c, "userid")));
        view.addProperty("commentcount", replies(store, str(c, "id")).size());
        return view;
    }

    private static Object report(StubServer.Request r) {
        r.store.require("comments", r.param("commentId"), "评论");
        r.store.table("reports").add(obj("feedId", r.param("feedId"), "commentId", r.param("commentId"),
                "_by", r.viewer(), "type", "2"));
        r.message = "举报成功，我们会尽快处理";
        return null;
    }

    /** The comments on the post feedId (not the replies), newest first. */
    private static List<JsonObject> postComments(Store store, String feedId) {
        return store.rows("comments", c -> str(c, "objid").equals(feedId) && num(c, "depth") <= 1);
    }

    /** PAGE: the post's comments as thread rows (bean.CommentBean) with their reply counts. */
    private static Object list(StubServer.Request r) {
        return obj("comments", page(postComments(r.store, r.param("feedId")), r.page(), r.pageSize()).stream()
                .map(c -> threadView(r.store, c, r.viewer())).toList());
    }

    /** PAGE: the same as bean.CommentVo rows; page "0" also has the excellent ones as hotComments. */
    private static Object hotList(StubServer.Request r) {
        List<JsonObject> comments = postComments(r.store, r.param("feedId"));
        List<JsonObject> hot = r.page() == 0 ? comments.stream().filter(c -> num(c, "isexcellent") == 1).toList() : List.of();
        return obj("hotComments", hot.stream().map(c -> voView(r.store, c, r.viewer())).toList(),
                "comments", page(comments, r.page(), r.pageSize()).stream().map(c -> voView(r.store, c, r.viewer())).toList());
    }

    /** A row of the single detail page (bean.CommentVo): depth counted from "0", dt in ms. */
    private static JsonObject voView(Store store, JsonObject c, String viewer) {
        JsonObject author = store.find("users", str(c, "userid"));
        return obj("commentId", str(c, "id"), "userId", str(c, "userid"),
                "userNickname", author == null ? "" : str(author, "nickname"),
                "userAvatar", author == null ? "" : str(author, "avatar"),
                "content", str(c, "content"), "depth", String.valueOf(num(c, "depth") - 1),
                "rootCommentId", str(c, "rootCommentId"), "dt", str(c, "createtimestamp"),
                "likeCount", str(c, "likecount"), "replyCount", String.valueOf(replies(store, str(c, "id")).size()),
                "isLiked", has(c, "_likers", viewer), "isExcellent", num(c, "isexcellent") == 1,
                "images", c.get("images"), "videos", c.get("videos"));
    }

    /**
     * The signed-in user's comment on the post feedId (target "1") or reply to commentId (target
     * "2", one level deeper in its thread); imgs and videoUrl are addresses of uploaded files.
     */
    private static Object add(StubServer.Request r) {
        JsonObject user = r.user();
        JsonObject feed = r.store.require("feeds", r.param("feedId"), "内容");
        String content = r.param("content");
        if (content.isBlank() && r.param("imgs").isEmpty() && r.param("videoUrl").isEmpty()) {
            throw new StubServer.Failure("请输入评论内容");
        }
        long depth = 1;
        String answered = "";
        String root = "";
        if ("2".equals(r.param("target"))) {
            JsonObject target = r.store.require("comments", r.param("commentId"), "评论");
            depth = num(target, "depth") + 1;
            answered = str(target, "id");
            root = str(target, "rootCommentId").isEmpty() ? answered : str(target, "rootCommentId");
        }
        JsonArray images = new JsonArray();
        for (String url : r.param("imgs").split(",")) {
            if (!url.isEmpty()) {
                images.add(obj("url", url, "thumbnail", url, "watermark", url, "mp4url", "", "width", 0, "height", 0));
            }
        }
        JsonArray videos = new JsonArray();
        if (!r.param("videoUrl").isEmpty()) {
            String url = r.param("videoUrl");
            videos.add(obj("videourl", url, "firstpic", "", "watermark", url, "width", 0, "height", 0, "time", "00:00", "playtimes", "0"));
        }
        long now = System.currentTimeMillis();
        JsonObject comment = r.store.insert("comments", obj("objid", str(feed, "id"), "userid", Long.parseLong(str(user, "id")),
                "content", content, "createtime", Store.time(now), "createtimestamp", now, "likecount", "0",
                "likeCountInc", "0", "commentCountInc", "0", "isexcellent", 0, "type", 0, "status", 1, "depth", depth,
                "rootCommentId", root, "commentId", answered, "images", images, "videos", videos));
        String to = answered.isEmpty() ? str(feed, "userid") : str(r.store.find("comments", answered), "userid");
        r.store.notify(to, "1", str(user, "id"), str(feed, "id"), str(comment, "id"), content);
        r.message = "评论成功";
        return null;
    }
}
