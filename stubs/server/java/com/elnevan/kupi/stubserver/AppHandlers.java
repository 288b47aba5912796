/*
 * Stands in for the Kupi API server's app start endpoints: start config, newest version, the
 * interest-guide setting and the in-app tracking events.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonObject;

import static com.elnevan.kupi.stubserver.Store.num;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.out;
import static com.elnevan.kupi.stubserver.Store.str;

final class AppHandlers {

    private AppHandlers() {
    }

    static void register() {
        StubServer.get("app/init", r -> out(r.store.db.getAsJsonObject("init")));
        StubServer.get("app/version", r -> out(r.store.db.getAsJsonObject("version")));
        StubServer.get("app/guideSetting", AppHandlers::guideSetting);
        StubServer.get("app/homeActivity", r -> out(r.store.db.getAsJsonObject("homeActivity")));
        StubServer.post("app/pushToken", AppHandlers::pushToken);
        // the event itself is in the server's log line of the request
        StubServer.post("app/track", r -> null);
    }

    /** Keeps the push registration id of the signed-in user, else of the user id sent. */
    private static Object pushToken(StubServer.Request r) {
        if (r.param("registrationId").isEmpty()) {
            throw new StubServer.Failure("参数错误");
        }
        String owner = r.user != null ? str(r.user, "id") : r.param("userId");
        r.store.db.getAsJsonObject("pushTokens").addProperty(owner, r.param("registrationId"));
        return null;
    }

    /**
     * A guest gets interests true: the guide's follows need a signed-in user, and nothing is kept.
     * A device gets interests false (and the user's sex) once, the first time it asks with a
     * signed-in user, unless that user has been through the guide (user/follow/batch); from then on
     * interests true.
     */
    private static Object guideSetting(StubServer.Request r) {
        if (r.user == null) {
            return obj("interests", true, "sex", "");
        }
        JsonObject settings = r.store.db.getAsJsonObject("guideSettings");
        JsonObject setting = settings.getAsJsonObject(r.param("deviceId"));
        if (setting != null) {
            return setting;
        }
        String sex = str(r.user, "sex");
        settings.add(r.param("deviceId"), obj("interests", true, "sex", sex));
        return obj("interests", num(r.user, "haspushfollow") == 1, "sex", sex);
    }
}
