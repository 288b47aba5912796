/*
 * Stands in for the Kupi API server's user endpoints: SMS sign-in, follow and unfollow, follower
 * and following lists, users to follow, and the invite code.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.exclude;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.ids;
import static com.elnevan.kupi.stubserver.Store.include;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class UserHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserHandlers() {
    }

    static void register() {
        StubServer.post("user/sendCode", UserHandlers::sendCode);
        StubServer.post("user/login", UserHandlers::login);
        StubServer.post("user/bindPhone", UserHandlers::bindPhone);
        StubServer.post("user/thirdLogin", UserHandlers::thirdLogin);
        StubServer.post("user/follow", r -> follow(r, r.param("userId"), true));
        StubServer.post("user/follow/cancel", r -> follow(r, r.param("userId"), false));
        StubServer.post("user/follow/batch", r -> {
            for (String id : r.param("ids").split(",")) {
                if (!id.isBlank()) {
                    follow(r, id.trim(), true);
                }
            }
            // the guide is done: sign-in and the guide setting no longer send the user there
            r.user().addProperty("haspushfollow", 1);
            return null;
        });
        StubServer.get("user/followers", r -> users(r, r.store.rows("users",
                u -> has(u, "_follows", r.param("userId")))));
        StubServer.get("user/following", UserHandlers::following);
        StubServer.get("user/recommend", UserHandlers::recommend);
        StubServer.post("user/inviteCode", UserHandlers::inviteCode);
        StubServer.get("user/info", r -> r.store.userView(r.store.require("users", r.param("userId"), "用户"), r.viewer()));
        StubServer.get("user/counts", UserHandlers::counts);
        StubServer.post("user/report", UserHandlers::report);
        StubServer.post("user/modify", UserHandlers::modify);
    }

    /** A new random 4-digit code for the phone, written to the server's log (the "SMS"). */
    private static Object sendCode(StubServer.Request r) {
        String phone = r.param("phone").replace(" ", "");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Failure("请输入正确的手机号");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        r.store.smsCodes.put(phone, code);
        StubServer.log("SMS code for " + phone + ": " + code);
        r.message = "验证码已发送";
        return null;
    }

    /** Signs in (a new phone signs up) only with the code last sent to the phone; answers the user with a new token. */
    private static Object login(StubServer.Request r) {
        String phone = checkCode(r);
        List<JsonObject> known = r.store.rows("users", u -> str(u, "mobile").equals(phone));
        JsonObject user;
        if (known.isEmpty()) {
            user = signUp(r.store, "");
            user.addProperty("mobile", phone);
        } else {
            user = known.get(0);
        }
        return signIn(r, user);
    }

    /** The phone whose code was last sent is the one given, and the code matches; it is used up. */
    private static String checkCode(StubServer.Request r) {
        String phone = r.param("phone").replace(" ", "");
        String code = r.store.smsCodes.get(phone);
        if (code == null || !code.equals(r.param("code"))) {
            throw new StubServer.Failure("验证码错误");
        }
        r.store.smsCodes.remove(phone);
        return phone;
    }

    /** A new user from the newUser template; nickname "" takes the template's name with the id. */
    private static JsonObject signUp(Store store, String nickname) {
        JsonObject user = store.db.getAsJsonObject("newUser").deepCopy();
        user.addProperty("createtime", Store.time(System.currentTimeMillis()));
        store.insert("users", user);
        user.addProperty("nickname", nickname.isEmpty() ? str(user, "nickname") + str(user, "id") : nickname);
        return user;
    }

    /**
     * Signs in with a WeChat/QQ/Weibo account (source and its uid); its first sign-in signs up with
     * the account's nickname and avatar.
     */
    private static Object thirdLogin(StubServer.Request r) {
        if (r.param("uid").isEmpty() || r.param("source").isEmpty()) {
            throw new StubServer.Failure("授权失败");
        }
        String account = r.param("source") + ":" + r.param("uid");
        List<JsonObject> known = r.store.rows("users", u -> str(u, "_account").equals(account));
        JsonObject user;
        if (known.isEmpty()) {
            user = signUp(r.store, r.param("nickname"));
            user.addProperty("_account", account);
            if (!r.param("avatar").isEmpty()) {
                user.addProperty("avatar", r.param("avatar"));
            }
        } else {
            user = known.get(0);
        }
        return signIn(r, user);
    }

    /** Binds the phone (with the code last sent to it) to the signed-in user; earns the phone task's beans. */
    private static Object bindPhone(StubServer.Request r) {
        JsonObject user = r.user();
        String phone = checkCode(r);
        if (!r.store.rows("users", u -> u != user && str(u, "mobile").equals(phone)).isEmpty()) {
            throw new StubServer.Failure("该手机号已绑定其他账号");
        }
        boolean first = str(user, "mobile").isEmpty();
        user.addProperty("mobile", phone);
        if (first) {
            JsonObject tasks = r.store.db.getAsJsonObject("tasks");
            BeanHandlers.earn(r.store, user, Store.num(tasks.getAsJsonObject("phone"), "num"), "绑定手机");
        }
        r.message = "绑定成功";
        return null;
    }

    /** Answers the user with a new token. */
    private static Object signIn(StubServer.Request r, JsonObject user) {
        String token = UUID.randomUUID().toString();
        r.store.tokens.put(token, str(user, "id"));
        JsonObject view = r.store.userView(user, str(user, "id"));
        view.addProperty("token", token);
        r.message = "登录成功";
        return view;
    }

    static Object follow(StubServer.Request r, String targetId, boolean follow) {
        JsonObject user = r.user();
        JsonObject target = r.store.require("users", targetId, "用户");
        if (targetId.equals(str(user, "id"))) {
            throw new StubServer.Failure("不能关注自己");
        }
        if (follow && include(user, "_follows", targetId)) {
            r.store.notify(targetId, "3", str(user, "id"), "", "", "");
        } else if (!follow) {
            exclude(user, "_follows", targetId);
        }
        return null;
    }

    private static Object following(StubServer.Request r) {
        JsonObject user = r.store.require("users", r.param("userId"), "用户");
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement id : ids(user, "_follows")) {
            JsonObject followed = r.store.find("users", id.getAsString());
            if (followed != null) {
                users.add(followed);
            }
        }
        return users(r, users);
    }

    /** PAGE of a FollowUserList as the caller sees the users. */
    static Object users(StubServer.Request r, List<JsonObject> users) {
        return obj("list", r.store.userViews(page(users, r.page(), Store.PAGE_SIZE), r.viewer()),
                "totalCount", users.size());
    }

    /** Users the caller does not follow yet, in GuideBean's shape. */
    private static Object recommend(StubServer.Request r) {
        String viewer = r.viewer();
        JsonObject me = r.store.find("users", viewer);
        JsonArray list = new JsonArray();
        for (JsonObject u : r.store.rows("users", u -> !str(u, "id").equals(viewer)
                && !has(me, "_follows", str(u, "id")))) {
            JsonArray tags = u.getAsJsonArray("tags");
            list.add(obj("id", str(u, "id"), "nickname", str(u, "nickname"), "avatar", str(u, "avatar"),
                    "tagName", tags == null || tags.size() == 0 ? "" : str(tags.get(0).getAsJsonObject(), "name"),
                    "introduce", str(u, "introduce"), "isVip", "1".equals(str(u, "isVip"))));
        }
        return obj("count", String.valueOf(list.size()), "userList", list);
    }

    /** Another user's invite code: both earn the tasks' beans, once per invited user. */
    private static Object inviteCode(StubServer.Request r) {
        JsonObject user = r.user();
        List<JsonObject> inviters = r.store.rows("users", u -> u != user
                && str(u, "_inviteCode").equalsIgnoreCase(r.param("inviteCode").trim()));
        if (inviters.isEmpty()) {
            throw new StubServer.Failure("邀请码不存在");
        }
        if (Store.num(user, "beInvited") == 1) {
            throw new StubServer.Failure("已经填写过邀请码");
        }
        user.addProperty("beInvited", 1);
        JsonObject tasks = r.store.db.getAsJsonObject("tasks");
        BeanHandlers.earn(r.store, user, Store.num(tasks.getAsJsonObject("beinvited"), "num"), "填写邀请码");
        BeanHandlers.earn(r.store, inviters.get(0), Store.num(tasks.getAsJsonObject("invite"), "num"), "邀请好友");
        count(inviters.get(0), "_invite", 1);
        r.message = "填写成功";
        return null;
    }

    /**
     * UserOtherBean of a profile: likes its posts and comments got, its excellent comments, its
     * follower and following counts, and how it and the caller follow each other.
     */
    private static Object counts(StubServer.Request r) {
        JsonObject user = r.store.require("users", r.param("userId"), "用户");
        String id = str(user, "id");
        long beLiked = 0;
        long excellent = 0;
        for (JsonObject c : r.store.rows("comments", c -> str(c, "userid").equals(id))) {
            beLiked += Store.num(c, "likecount");
            excellent += Store.num(c, "isexcellent");
        }
        for (JsonObject f : r.store.rows("feeds", f -> str(f, "userid").equals(id))) {
            beLiked += Store.num(f, "likecount");
        }
        JsonObject view = r.store.userView(user, r.viewer());
        return obj("beLikedCount", String.valueOf(beLiked), "excellentCommentCount", String.valueOf(excellent),
                "followerCount", String.valueOf(r.store.rows("users", u -> has(u, "_follows", id)).size()),
                "followingCount", String.valueOf(ids(user, "_follows").size()),
                "currentFollowTarget", view.get("currentFollowTarget").getAsInt(),
                "targetFollowCurrent", view.get("targetFollowCurrent").getAsInt());
    }

    /** Stores a report of a user with the reason chosen. */
    private static Object report(StubServer.Request r) {
        r.store.require("users", r.param("userId"), "用户");
        r.store.table("reports").add(obj("userId", r.param("userId"), "_by", r.viewer(), "type", "user",
                "content", r.param("content")));
        r.message = "举报成功，我们会尽快处理";
        return null;
    }

    /**
     * Saves the signed-in user's profile (the avatar only when an address is sent) and answers the
     * user with a token of theirs, as the app stores the answer as its signed-in user.
     */
    private static Object modify(StubServer.Request r) {
        JsonObject user = r.user();
        user.addProperty("nickname", r.param("nickname"));
        user.addProperty("introduce", r.param("introduce"));
        user.addProperty("sex", r.param("sex"));
        user.addProperty("birthdatFmt", r.param("birthday"));
        user.addProperty("province", r.param("province"));
        user.addProperty("city", r.param("city"));
        if (!r.param("avatar").isEmpty()) {
            user.addProperty("avatar", r.param("avatar"));
        }
        String id = str(user, "id");
        JsonObject view = r.store.userView(user, id);
        for (Map.Entry<String, String> token : r.store.tokens.entrySet()) {
            if (token.getValue().equals(id)) {
                view.addProperty("token", token.getKey());
            }
        }
        r.message = "保存成功";
        return view;
    }
}
