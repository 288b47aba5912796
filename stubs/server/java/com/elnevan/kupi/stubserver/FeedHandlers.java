/*
 * Stands in for the Kupi API server's feed endpoints: the home lists (by cursor), detail, like,
 * collect, share, play, delete, report and the feeds of a profile tab.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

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
        StubServer.post("feed/unlike", r -> unlike(r, true));
        StubServer.post("feed/unlike/cancel", r -> unlike(r, false));
        StubServer.post("feed/uninterested", FeedHandlers::uninterested);
        StubServer.get("user/feeds", FeedHandlers::userFeeds);
        StubServer.post("upload/image", FeedHandlers::upload);
        StubServer.post("upload/video", FeedHandlers::upload);
        StubServer.post("feed/publish", FeedHandlers::publish);
    }

    /** Keeps the file of part "file" and answers the address it is served at. */
    private static Object upload(StubServer.Request r) {
        r.user();
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            throw new StubServer.Failure("文件为空");
        }
        String fileName = r.param("file");
        String name = (r.store.uploads.size() + 1) + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
        r.store.uploads.put(name, file);
        return r.store.baseUrl + Store.UPLOADS + name;
    }

    /**
     * A post of the user, newest in every list: category "0" text (not empty), "2" the uploaded
     * pictures imgs (comma-separated addresses), "1" the uploaded video videoUrl; text of at most
     * 300 characters, an optional topicId, isAnonymous "1". The day's first post earns the publish
     * task's beans.
     */
    private static Object publish(StubServer.Request r) {
        JsonObject user = r.user();
        String content = r.param("content");
        int category = r.intParam("category", 0);
        if (content.length() > 300) {
            throw new StubServer.Failure("内容不能超过300个字");
        }
        JsonArray images = new JsonArray();
        JsonArray videos = new JsonArray();
        if (category == 2) {
            String[] urls = r.param("imgs").split(",");
            for (int i = 0; i < urls.length; i++) {
                BufferedImage image = readImage(uploaded(r, urls[i]));
                images.add(obj("url", urls[i], "thumbnail", urls[i], "watermark", urls[i], "mp4url", "",
                        "width", image.getWidth(), "height", image.getHeight(), "order", i, "status", 1));
            }
        } else if (category == 1) {
            String url = r.param("videoUrl");
            int[] video = readMp4(uploaded(r, url));
            videos.add(obj("videourl", url, "firstpic", "", "watermark", url, "width", video[0], "height", video[1],
                    "time", String.valueOf(video[2]), "playtimes", "0"));
        } else if (category != 0 || content.isBlank()) {
            throw new StubServer.Failure("请添加内容");
        }
        if (!r.param("topicId").isEmpty()) {
            r.store.require("topics", r.param("topicId"), "话题");
        }
        String today = Store.time(System.currentTimeMillis()).substring(0, 10);
        boolean firstToday = r.store.rows("feeds", f -> str(f, "userid").equals(str(user, "id"))
                && Store.time(Store.num(f, "createtimestamp")).startsWith(today)).isEmpty();
        JsonObject feed = newFeed(r.store, user, category, content);
        feed.add("imglist", images);
        feed.add("videos", videos);
        videos.forEach(video -> video.getAsJsonObject().addProperty("id", "v" + str(feed, "id")));
        feed.addProperty("_topic", r.param("topicId"));
        feed.addProperty("isanonymous", "1".equals(r.param("isAnonymous")) ? 1 : 0);
        if (firstToday) {
            BeanHandlers.earn(r.store, user, Store.num(r.store.db.getAsJsonObject("tasks").getAsJsonObject("publish"), "num"), "发布内容");
        }
        r.message = "发布成功";
        return null;
    }

    /** The bytes of a file the app uploaded, named by its address. */
    private static byte[] uploaded(StubServer.Request r, String url) {
        byte[] file = url.startsWith(r.store.baseUrl + Store.UPLOADS)
                ? r.store.uploads.get(url.substring((r.store.baseUrl + Store.UPLOADS).length())) : null;
        if (file == null) {
            throw new StubServer.Failure("文件不存在，请重新上传");
        }
        return file;
    }

    private static BufferedImage readImage(byte[] file) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
            if (image == null) {
                throw new StubServer.Failure("图片格式不支持");
            }
            return image;
        } catch (IOException e) {
            throw new StubServer.Failure("图片格式不支持");
        }
    }

    /**
     * Width, height and whole seconds of an MP4, from its movie header ("mvhd") and the first
     * track header ("tkhd") with a picture size.
     */
    private static int[] readMp4(byte[] file) {
        ByteBuffer buffer = ByteBuffer.wrap(file);
        int[] video = new int[3];
        for (int i = 4; i + 4 <= file.length; i++) {
            String box = new String(file, i, 4, StandardCharsets.ISO_8859_1);
            if (box.equals("mvhd") && i + 32 <= file.length) {
                boolean wide = file[i + 4] == 1;
                long timescale = buffer.getInt(i + (wide ? 24 : 16)) & 0xffffffffL;
                long duration = wide ? buffer.getLong(i + 28) : buffer.getInt(i + 20) & 0xffffffffL;
                video[2] = timescale == 0 ? 0 : (int) (duration / timescale);
            } else if (box.equals("tkhd") && video[0] == 0) {
                int end = i - 4 + buffer.getInt(i - 4);
                if (end <= file.length && end - 8 > i) {
                    video[0] = buffer.getInt(end - 8) >> 16;
                    video[1] = buffer.getInt(end - 4) >> 16;
                }
            }
        }
        if (video[2] == 0) {
            throw new StubServer.Failure("视频格式不支持");
        }
        return video;
    }

    /**
     * A new feed of the user, newest in every list: category 0 text, 1 video, 2 images/GIF,
     * 4 chains; counts start at 0. The caller adds title, imglist, videos or a "_topic".
     */
    static JsonObject newFeed(Store store, JsonObject user, int category, String content) {
        JsonObject feed = obj("category", category, "content", content, "title", "",
                "userid", Long.parseLong(str(user, "id")), "createtimestamp", System.currentTimeMillis(),
                "likecount", "0", "sharecount", "0", "likeCountInc", "0", "commentCountInc", "0",
                "shareCountInc", "0", "floorcount", "0", "ishot", "0", "highquality", "0", "isanonymous", 0, "verifystatus", 20, "status", 1, "canShare", true,
                "imglist", new JsonArray(), "videos", new JsonArray());
        return store.insert("feeds", feed);
    }

    /**
     * CURSOR: the pageSize feeds after lastFeedId ("0" = from the top) of list homeListType:
     * "0" all, "10" those of the users the caller follows (other users' when the caller, or the
     * guest, follows nobody; anonymous posts left out), any other number that category.
     * Feeds that came into the list above the ones served since the caller's first page ("0")
     * and were not served yet (new posts, a newly followed author's posts) come first, so a
     * refresh, which sends the same cursor as the next page, brings them on top.
     */
    private static Object home(StubServer.Request r) {
        String type = r.param("homeListType");
        boolean followsNobody = type.equals("10")
                && r.store.rows("users", u -> has(r.user, "_follows", str(u, "id"))).isEmpty();
        List<JsonObject> list = r.store.rows("feeds", feed -> switch (type) {
            case "", "0" -> true;
            case "10" -> Store.num(feed, "isanonymous") == 0 && (followsNobody
                    ? !str(feed, "userid").equals(r.viewer()) : has(r.user, "_follows", str(feed, "userid")));
            default -> type.equals(str(feed, "category"));
        });
        list.removeIf(feed -> has(r.user, "_uninterested", str(feed, "id")));
        JsonObject servedLists = r.store.db.getAsJsonObject("_served");
        if (servedLists == null) {
            servedLists = new JsonObject();
            r.store.db.add("_served", servedLists);
        }
        String key = r.viewer() + "/" + type;
        if (r.param("lastFeedId").isEmpty() || "0".equals(r.param("lastFeedId"))) {
            servedLists.add(key, new JsonArray());
        }
        JsonArray served = ids(servedLists, key);
        List<JsonObject> next = new ArrayList<>();
        for (JsonObject feed : list) {
            if (served.contains(new JsonPrimitive(str(feed, "id")))) {
                break;
            }
            next.add(feed);
        }
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i), "id").equals(r.param("lastFeedId"))) {
                from = i + 1;
            }
        }
        for (JsonObject feed : list.subList(from, list.size())) {
            if (!next.contains(feed) && !served.contains(new JsonPrimitive(str(feed, "id")))) {
                next.add(feed);
            }
        }
        next = next.subList(0, Math.min(next.size(), r.pageSize()));
        next.forEach(feed -> served.add(str(feed, "id")));
        return r.store.feedViews(next, r.viewer());
    }

    /** The liker is the signed-in user, else the device; a like takes the liker's step away. */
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
        if (like && exclude(feed, "_unlikers", liker)) {
            count(feed, "unlikecount", -1);
        }
        return null;
    }

    /** A step (踩) on the feed by the signed-in user, else the device; the mirror of praise. */
    private static Object unlike(StubServer.Request r, boolean unlike) {
        JsonObject feed = r.store.require("feeds", r.param("feedId"), "内容");
        String viewer = r.viewer();
        if (viewer.isEmpty()) {
            throw new StubServer.Failure("参数错误");
        }
        if (unlike && include(feed, "_unlikers", viewer)) {
            count(feed, "unlikecount", 1);
        } else if (!unlike && exclude(feed, "_unlikers", viewer)) {
            count(feed, "unlikecount", -1);
        }
        if (unlike && exclude(feed, "_likers", viewer)) {
            count(feed, "likecount", -1);
        }
        return null;
    }

    /** The signed-in user is not interested: the feed leaves the user's home lists. */
    private static Object uninterested(StubServer.Request r) {
        include(r.user(), "_uninterested", str(r.store.require("feeds", r.param("feedId"), "内容"), "id"));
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
