/*
 * Stands in for the Kupi API server's beans (points) endpoints: task status with the daily
 * check-in (the day's first taskStatus call checks the user in), the market, lottery, exchange,
 * and the ledger and spending records.
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.elnevan.kupi.stubserver.Store.count;
import static com.elnevan.kupi.stubserver.Store.has;
import static com.elnevan.kupi.stubserver.Store.ids;
import static com.elnevan.kupi.stubserver.Store.num;
import static com.elnevan.kupi.stubserver.Store.obj;
import static com.elnevan.kupi.stubserver.Store.page;
import static com.elnevan.kupi.stubserver.Store.str;

final class BeanHandlers {

    private static final Random RANDOM = new Random();

    private BeanHandlers() {
    }

    static void register() {
        StubServer.get("bean/taskStatus", BeanHandlers::taskStatus);
        StubServer.post("bean/signin", BeanHandlers::signIn);
        StubServer.get("bean/consumeTasks", BeanHandlers::consumeTasks);
        StubServer.post("bean/lottery", r -> spend(r, 1));
        StubServer.post("bean/exchange", r -> spend(r, 2));
        StubServer.get("bean/records", r -> {
            JsonObject user = r.user();
            return obj("beanInfo", obj("beannum", str(user, "beannum")),
                    "beanLogs", mine(r, "beanLogs"));
        });
        StubServer.get("bean/consumeLogs", r -> mine(r, "consumeLogs"));
    }

    /** Adds n beans (n < 0 spends them) to the user's balance with a ledger row. */
    static void earn(Store store, JsonObject user, long n, String title) {
        count(user, "beannum", n);
        store.insert("beanLogs", obj("_user", str(user, "id"), "title", title,
                "beannum", (n >= 0 ? "+" : "") + n, "createtime", Store.time(System.currentTimeMillis())));
    }

    /**
     * PAGE of the user's rows of a ledger table, newest first, without the owner field; the
     * beanLogs spends ("-n") are left out, as consumeLogs lists them.
     */
    private static List<JsonObject> mine(StubServer.Request r, String table) {
        String id = str(r.user(), "id");
        return page(r.store.rows(table, row -> str(row, "_user").equals(id) && num(row, "beannum") >= 0),
                r.page(), Store.PAGE_SIZE)
                .stream().map(Store::out).toList();
    }

    private static Object taskStatus(StubServer.Request r) {
        JsonObject user = r.user();
        JsonObject tasks = r.store.db.getAsJsonObject("tasks");
        LocalDate today = LocalDate.now();
        String todayReward = todayReward(r.store, user, today);
        boolean firstCall = checkIn(r.store, user, today);
        List<JsonObject> calendar = calendar(r.store, user, today);
        JsonObject taskStatus = new JsonObject();
        for (Map.Entry<String, JsonElement> task : tasks.entrySet()) {
            JsonObject status = task.getValue().getAsJsonObject().deepCopy();
            long finished = finishTimes(r.store, user, task.getKey(), today);
            status.addProperty("finishTimes", finished);
            status.addProperty("status", finished >= num(status, "limit"));
            taskStatus.add(task.getKey(), status);
        }
        return obj("beanInfo", obj("beannum", str(user, "beannum"), "mobile", str(user, "mobile")),
                "continueTime", String.valueOf(streak(user, today)),
                "isFirstCall", firstCall,
                "todaySigninNum", todayReward,
                "signInStatus", calendar,
                "taskStatus", taskStatus);
    }

    /**
     * The day's check-in asked for by the user (GetIntegral page); refused when the user already
     * checked in that day (also by the day's first taskStatus).
     */
    private static Object signIn(StubServer.Request r) {
        JsonObject user = r.user();
        LocalDate today = LocalDate.now();
        if (!checkIn(r.store, user, today)) {
            throw new StubServer.Failure("今天已经签到过了");
        }
        r.message = "签到成功";
        return obj("calendarInfo", Store.out(r.store.db.getAsJsonObject("signinCalendar")),
                "continueTime", String.valueOf(streak(user, today)),
                "isTodayFirstTime", true,
                "signInStatus", calendar(r.store, user, today));
    }

    /** Checks the user in for the day with its reward and a ledger row; false when already done. */
    private static boolean checkIn(Store store, JsonObject user, LocalDate today) {
        if (has(user, "_signins", today.toString())) {
            return false;
        }
        String reward = todayReward(store, user, today);
        ids(user, "_signins").add(today.toString());
        earn(store, user, Long.parseLong(reward), "每日签到");
        return true;
    }

    /** The reward of the day in the week's cycle that the streak up to yesterday reaches. */
    private static String todayReward(Store store, JsonObject user, LocalDate today) {
        JsonArray rewards = store.db.getAsJsonArray("signinRewards");
        return rewards.get(streak(user, today.minusDays(1)) % rewards.size()).getAsString();
    }

    /** The week's cycle of check-in days around today: date, reward, checked in or not. */
    private static List<JsonObject> calendar(Store store, JsonObject user, LocalDate today) {
        JsonArray rewards = store.db.getAsJsonArray("signinRewards");
        int dayOfCycle = streak(user, today.minusDays(1)) % rewards.size();
        List<JsonObject> calendar = new ArrayList<>();
        LocalDate cycleStart = today.minusDays(dayOfCycle);
        for (int i = 0; i < rewards.size(); i++) {
            LocalDate day = cycleStart.plusDays(i);
            calendar.add(obj("dateStr", String.format("%02d.%02d", day.getMonthValue(), day.getDayOfMonth()),
                    "beanNum", rewards.get(i).getAsString(), "status", has(user, "_signins", day.toString())));
        }
        return calendar;
    }

    /** Days checked in one after another, ending on day. */
    private static int streak(JsonObject user, LocalDate day) {
        int days = 0;
        while (has(user, "_signins", day.minusDays(days).toString())) {
            days++;
        }
        return days;
    }

    private static long finishTimes(Store store, JsonObject user, String task, LocalDate today) {
        String id = str(user, "id");
        return switch (task) {
            case "signin" -> has(user, "_signins", today.toString()) ? 1 : 0;
            case "phone" -> str(user, "mobile").isEmpty() ? 0 : 1;
            case "beinvited" -> num(user, "beInvited");
            case "publish" -> store.rows("feeds", f -> str(f, "userid").equals(id)
                    && Store.time(num(f, "createtimestamp")).startsWith(today.toString())).size();
            case "comment" -> store.rows("comments", c -> str(c, "userid").equals(id)
                    && str(c, "createtime").startsWith(today.toString())).size();
            default -> num(user, "_" + task);
        };
    }

    /** Market items as the caller can afford them; limited when out of stock. */
    private static Object consumeTasks(StubServer.Request r) {
        long balance = r.user == null ? 0 : num(r.user, "beannum");
        return r.store.rows("consumeItems", item -> true).stream().map(item -> {
            JsonObject view = Store.out(item);
            view.addProperty("beanenough", balance >= num(item, "beannum") ? 1 : 0);
            view.addProperty("limited", item.has("_stock") && num(item, "_stock") <= 0 ? 1 : 0);
            return view;
        }).toList();
    }

    /**
     * Lottery (type 1) or exchange (type 2) of item objId: spends its price; a lottery wins with
     * the item's "_chance". The outcome is in data.code/message, also for "sold out" and "too few beans".
     */
    private static Object spend(StubServer.Request r, int type) {
        JsonObject user = r.user();
        List<JsonObject> found = r.store.rows("consumeItems",
                i -> str(i, "objid").equals(r.param("objId")) && num(i, "type") == type);
        if (found.isEmpty()) {
            throw new StubServer.Failure("商品不存在");
        }
        JsonObject item = found.get(0);
        long price = num(item, "beannum");
        if (num(item, "_stock") <= 0) {
            return obj("code", 0, "message", "已经被抢光了");
        }
        if (num(user, "beannum") < price) {
            return obj("code", 0, "message", "包豆不足");
        }
        earn(r.store, user, -price, (type == 1 ? "抽奖：" : "兑换：") + str(item, "title"));
        boolean won = type == 2 || RANDOM.nextDouble() < item.get("_chance").getAsDouble();
        if (won) {
            count(item, "_stock", -1);
        }
        String outcome = type == 2 ? "兑换成功" : won ? "恭喜中奖" : "很遗憾，没有中奖";
        r.store.insert("consumeLogs", obj("_user", str(user, "id"), "title", str(item, "title"),
                "prizeimg", str(item, "prizeimg"), "beannum", String.valueOf(price),
                "status", outcome, "createtime", Store.time(System.currentTimeMillis())));
        return obj("code", won ? 1 : 0, "message", outcome,
                "title", won ? str(item, "title") : "", "subtitle", won ? str(item, "subtitle") : "");
    }
}
