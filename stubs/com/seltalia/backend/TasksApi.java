/*
 * Part of the backend stand-in (see BackendServer): the tasks and welfare tabs. The tasks tab's
 * rows (getMyInfo) with the apps to download; the hot task with its lantern (submit claims the
 * lantern's coins once it is lit); the keys of apps already on the device (reportKeys), which are
 * no longer offered; a download's progress (reportCarrier: 6 the click, then installed, then used
 * long enough). The welfare tab's list, the week's sign-in (loading it signs today) and the piggy
 * bank. A task's coins are paid when the server sees it done (a hot task, a download, the trial
 * app, the day's videos, the week's cash), and the reply that first shows it done is the one that
 * opens its award screen; the piggy bank's coins come with its ad's reward request (reward).
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TasksApi {
    /** The apps to download: {title, package, coins, seconds of use needed}. */
    private static final Object[][] DRAINAGES = {
            {"资讯快报", "com.seltalia.news", 500, 0},
            {"小说阅读", "com.seltalia.novel", 800, 30},
    };
    /** The hot tasks in turn: {title, carrier type of the task, needed, coins}. */
    private static final Object[][] HOT_TASKS = {
            {"看视频赚金币", "CHALLENGE_VEDIO", 3, 300},
            {"幸运大转盘", "CHALLENGE_TURN", 3, 300},
            {"邀请好友", "CHALLENGE_SHAREFRIEND_DOUBLE", 1, 500},
    };
    static final int LANTERN_SECONDS = 60;
    static final int LANTERN_COIN = 50;
    static final int HOT_COOLDOWN_SECONDS = 30;
    static final int VIDEO_NEED = 5;
    static final int VIDEO_HIGH_COIN = 500;
    static final int HIGH_ACTIVITY_COIN = 300;
    static final int PIGGY_SECONDS = 120;
    static final int PIGGY_CLICKS = 5;
    static final int PIGGY_COIN = 200;
    static final int NEW_CONSUMER_COIN = 500;
    static final String WEEK_CASH = "1.0";
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** One user's progress on the two tabs. */
    public static final class State {
        public String videoDay = "";
        public int videoRewards;
        public boolean videoHighShown;
        public int hotIndex;
        public boolean hotPaid;
        public long hotAwardAt;
        public long lanternAt;
        public final Map<String, Integer> drainages = new HashMap<>();
        public final Set<String> installedKeys = new HashSet<>();
        public final Set<String> signDays = new HashSet<>();
        public final Set<String> withdrawnWeeks = new HashSet<>();
        public long piggyOpenedAt;
        public boolean newConsumerPaid;
        /** The ad the piggy bank plays: screen, vedio, flow or full. */
        public String piggyType = "vedio";
    }

    private TasksApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getMyInfo", request -> {
            Store.User user = request.requireUser();
            JsonObject userMsg = new JsonObject();
            userMsg.addProperty("coin", user.coin);
            JsonObject data = new JsonObject();
            data.add("userMsg", userMsg);
            data.add("autoList", autoList(user, server.baseUrl()));
            return data;
        });
        server.route("getHotMsg", request -> {
            Store.User user = request.requireUser();
            State state = user.tasks;
            if (state.hotPaid) {
                state.hotPaid = false;
                state.hotIndex++;
                state.hotAwardAt = Store.now();
            } else if (state.hotIndex < HOT_TASKS.length
                    && hotComplete(store, user, state.hotIndex) >= (Integer) HOT_TASKS[state.hotIndex][2]) {
                user.coin += (Integer) HOT_TASKS[state.hotIndex][3];
                state.hotPaid = true;
            }
            JsonObject data = new JsonObject();
            data.add("hotTask", hotTask(store, user));
            return data;
        });
        server.route("submit", request -> {
            State state = request.requireUser().tasks;
            if (state.hotIndex == 0) {
                throw new BackendServer.ApiError(400, "完成第一个热门任务后点亮灯笼");
            }
            if (lanternSeconds(state) > 0) {
                throw new BackendServer.ApiError(400, "灯笼还未点亮");
            }
            request.user.coin += LANTERN_COIN;
            state.lanternAt = Store.now();
            return null;
        });
        server.route("reportKeys", request -> {
            State state = request.requireUser().tasks;
            for (JsonElement key : JsonParser.parseString(request.string("keys")).getAsJsonArray()) {
                state.installedKeys.add(key.getAsString());
            }
            return null;
        });
        server.route("getAutoList", request -> welfareList(store, request.requireUser()));
        server.route("getWeekSign", request -> weekSign(request.requireUser()));
        server.route("getPiggyBank", request -> {
            State state = request.requireUser().tasks;
            JsonObject data = new JsonObject();
            data.addProperty("show", true);
            data.addProperty("loadingSeconds", piggySeconds(state));
            data.addProperty("type", state.piggyType);
            data.addProperty("clickCount", PIGGY_CLICKS);
            data.addProperty("coin", PIGGY_COIN);
            return data;
        });
    }

    /** Whether the key names one of the apps to download. */
    static boolean isDrainageKey(String key) {
        return drainageIndex(key) >= 0;
    }

    /**
     * A download task's report: 6 is the click (the download starts), "1" the app used long enough
     * (or installed, for an app that needs no use); any other value the app installed.
     */
    static void reportDrainage(Store.User user, String key, String value) throws BackendServer.ApiError {
        State state = user.tasks;
        int status = state.drainages.getOrDefault(key, 0);
        if (status == 2) {
            throw new BackendServer.ApiError(400, "奖励已领取");
        }
        if ("6".equals(value)) {
            return;
        }
        Object[] drainage = DRAINAGES[drainageIndex(key)];
        if ("1".equals(value) || (Integer) drainage[3] == 0) {
            if (status != 1) {
                user.coin += (Integer) drainage[2];
            }
            state.drainages.put(key, 1);
        } else {
            state.drainages.put(key, 3);
        }
    }

    /**
     * The coins of a reward request that belongs to these tabs, or null when it does not (the ad
     * reward then follows its own rules): the piggy bank's ad pays the bank, the new-consumer
     * try-play pays its coins once, a download row's award claim pays as TurnApi.claimDownload
     * says, a try-play claim as CpdApi.claim says. A reward video of CHALLENGE_VEDIO counts toward the day's videos, and the one that
     * completes them pays 500.
     */
    static Integer reward(Store store, Store.User user, BackendServer.Request request) throws BackendServer.ApiError {
        State state = user.tasks;
        switch (request.string("carrierType")) {
            case "CHALLENGE_VEDIO":
                today(state);
                state.videoRewards++;
                if (state.videoRewards == VIDEO_NEED) {
                    user.coin += VIDEO_HIGH_COIN;
                }
                return null;
            case "PIGGY_VEDIO":
                if (piggySeconds(state) > 0) {
                    throw new BackendServer.ApiError(400, "储钱罐还未打开");
                }
                state.piggyOpenedAt = Store.now();
                return PIGGY_COIN;
            case "NEWCONSUMER_ZS":
                if (state.newConsumerPaid) {
                    throw new BackendServer.ApiError(400, "新人专享奖励已领取");
                }
                state.newConsumerPaid = true;
                return NEW_CONSUMER_COIN;
            case "FIRSTDOWNLOADS":
                return TurnApi.claimDownload(user, request.string("extraId"));
            case "CPD":
            case "CPD_SH":
            case "CPD_SYD":
            case "CPD_USEAPP":
                return CpdApi.claim(store, user, request.string("carrierType"), request.string("aid"));
            default:
                return null;
        }
    }

    private static JsonArray autoList(Store.User user, String baseUrl) {
        State state = user.tasks;
        today(state);
        JsonArray list = new JsonArray();
        list.add(row("TO_HOME", "首页看视频", "观看完整视频领金币", "去完成", "+100金币", "今日进度",
                0, 100, VIDEO_NEED, Math.min(state.videoRewards, VIDEO_NEED)));
        list.add(row("TO_TURN", "幸运大转盘", "每天转" + TurnApi.TODAY_NEED + "次，连续7天领奖券", "去抽奖", "最高500金币",
                "今日进度", 0, 0, TurnApi.TODAY_NEED, Math.min(user.turnToday, TurnApi.TODAY_NEED)));
        list.add(row("TO_CPD", "试玩赚钱", "下载试玩应用领金币", "去试玩", "+300金币", null, 0, 300, 0, 0));
        list.add(row("TO_MOKU", "蘑菇星球", "海量任务，金币即时到账", "去赚钱", "高额金币", null, 0, 0, 0, 0));
        list.add(row("TO_DOUDOU", "豆豆趣玩", "玩游戏赚金币", "去赚钱", "高额金币", null, 0, 0, 0, 0));
        // The trial app's report "1" pays the reward; this reply shows it (status 1), later ones
        // show it done.
        String high = user.carrierValues.getOrDefault("HIGH_ACTIVITY", "");
        int highStatus = "1".equals(high) ? 1 : "2".equals(high) ? 2 : 3;
        if (highStatus == 1) {
            user.coin += HIGH_ACTIVITY_COIN;
            user.carrierValues.put("HIGH_ACTIVITY", "2");
        }
        list.add(row("APP_HiGH_ACTIVITY", "高活跃奖励", "试玩应用30秒领奖励", highStatus == 2 ? "已完成" : "去领取",
                "+" + HIGH_ACTIVITY_COIN + "金币", null, highStatus, HIGH_ACTIVITY_COIN, 0, 0));
        JsonArray drainages = new JsonArray();
        for (Object[] drainage : DRAINAGES) {
            String key = (String) drainage[1];
            int status = state.drainages.getOrDefault(key, 0);
            if (status == 2 || state.installedKeys.contains(key)) {
                continue;
            }
            if (status == 1) {
                state.drainages.put(key, 2);
            }
            JsonObject item = new JsonObject();
            item.addProperty("status", status);
            item.addProperty("coin", (Integer) drainage[2]);
            item.addProperty("key", key);
            item.addProperty("pkg", key);
            item.addProperty("seconds", (Integer) drainage[3]);
            item.addProperty("title", "下载" + drainage[0]);
            item.addProperty("context", (Integer) drainage[3] > 0 ? "安装后试玩" + drainage[3] + "秒" : "安装即可领取");
            item.addProperty("buttonText", status == 1 ? "领取" : status == 3 ? "去试玩" : "去下载");
            item.addProperty("coinText", "+" + drainage[2] + "金币");
            item.addProperty("downloadUrl", baseUrl + "apk/" + key + ".apk");
            item.addProperty("carrierType", "FIRSTDOWNLOADS");
            drainages.add(item);
        }
        JsonObject downloads = row("TO_DOWNLOADS", "下载应用", "", "去下载", "", null, 0, 0, 0, 0);
        downloads.getAsJsonObject("otherConfig").add("list", drainages);
        if (drainages.size() > 0) {
            list.add(downloads);
        }
        return list;
    }

    private static JsonObject row(String taskId, String title, String context, String buttonText, String coinText,
                                  String runingText, int status, int coin, int max, int complete) {
        JsonObject base = new JsonObject();
        base.addProperty("taskId", taskId);
        base.addProperty("title", title);
        base.addProperty("context", context);
        base.addProperty("buttonText", buttonText);
        base.addProperty("coinText", coinText);
        base.addProperty("runingText", runingText == null ? null : runingText + " " + complete + "/" + max);
        JsonObject other = new JsonObject();
        other.addProperty("status", status);
        other.addProperty("coin", coin);
        other.addProperty("max", max);
        other.addProperty("complete", complete);
        JsonObject row = new JsonObject();
        row.add("baseConfig", base);
        row.add("otherConfig", other);
        return row;
    }

    private static JsonObject hotTask(Store store, Store.User user) {
        State state = user.tasks;
        if (state.hotIndex >= HOT_TASKS.length) {
            return null;
        }
        Object[] task = HOT_TASKS[state.hotIndex];
        int max = (Integer) task[2];
        int coin = (Integer) task[3];
        JsonObject otherParams = new JsonObject();
        otherParams.addProperty("coin", coin);
        otherParams.addProperty("cash", 0.3);
        otherParams.addProperty("needSeconds", 30);
        long sinceAward = (Store.now() - state.hotAwardAt) / 1000;
        otherParams.addProperty("secondsLimit", (int) Math.max(0, HOT_COOLDOWN_SECONDS - sinceAward));
        JsonObject hot = new JsonObject();
        hot.addProperty("title", (String) task[0]);
        hot.addProperty("coin", coin);
        hot.addProperty("max", max);
        hot.addProperty("complete", Math.min(hotComplete(store, user, state.hotIndex), max));
        hot.addProperty("bottomText", "完成任务领" + coin + "金币");
        hot.addProperty("hotEnum", state.hotIndex == 0 ? "first" : "lantern");
        hot.addProperty("loadingSeconds", lanternSeconds(state));
        hot.addProperty("taskCarrierType", (String) task[1]);
        hot.addProperty("carrierType", "HOT_TASK");
        hot.add("otherParams", otherParams);
        return hot;
    }

    /** The hot task's progress: videos watched today, draws today, or friends invited. */
    private static int hotComplete(Store store, Store.User user, int index) {
        switch ((String) HOT_TASKS[index][1]) {
            case "CHALLENGE_VEDIO":
                today(user.tasks);
                return user.tasks.videoRewards;
            case "CHALLENGE_TURN":
                return user.turnToday;
            default:
                return store.invitedBy(user).size();
        }
    }

    private static JsonObject welfareList(Store store, Store.User user) {
        State state = user.tasks;
        today(state);
        JsonArray list = new JsonArray();
        JsonObject video = welfareRow("看视频领现金", "每天看" + VIDEO_NEED + "个视频领500金币", "CHALLENGE_VEDIO", "", 100,
                VIDEO_NEED, Math.min(state.videoRewards, VIDEO_NEED), "0.05");
        if (state.videoRewards >= VIDEO_NEED && !state.videoHighShown) {
            state.videoHighShown = true;
            video.addProperty("toType", "doHigh");
            video.addProperty("buttonText", "领取");
        } else if (state.videoRewards >= VIDEO_NEED) {
            video.addProperty("toType", "doTips");
            video.addProperty("buttonText", "已完成");
            video.addProperty("failTips", "今日任务已完成，明天再来吧");
        }
        video.addProperty("isShowHand", true);
        list.add(video);
        list.add(welfareRow("幸运大转盘", "抽奖赢金币", "CHALLENGE_TURN", "", 0, TurnApi.TODAY_NEED,
                Math.min(user.turnToday, TurnApi.TODAY_NEED), "0.1"));
        String trial = "下载试玩" + store.cpdNeedSeconds + "秒";
        JsonObject sh = welfareRow("试玩赚钱", trial, "CPD_SH", "", store.cpdCoinSh, 1, Math.min(user.shPaidToday, 1), "0.5");
        sh.getAsJsonObject("otherParams").addProperty("coin", store.cpdCoinSh);
        sh.getAsJsonObject("otherParams").addProperty("cash", 0.5);
        sh.getAsJsonObject("otherParams").addProperty("needSeconds", store.cpdNeedSeconds);
        list.add(sh);
        JsonObject syd = welfareRow("试玩应用", trial, "CPD_SYD", "", store.cpdCoinSyd, 1, Math.min(user.sydPaidToday, 1), "0.3");
        syd.getAsJsonObject("otherParams").addProperty("coin", store.cpdCoinSyd);
        syd.getAsJsonObject("otherParams").addProperty("cash", 0.3);
        syd.getAsJsonObject("otherParams").addProperty("needSeconds", store.cpdNeedSeconds);
        list.add(syd);
        JsonObject zs = welfareRow("新人专享", "试玩任一应用领1元", "NEWCONSUMER_ZS", "", NEW_CONSUMER_COIN, 1,
                state.newConsumerPaid ? 1 : 0, "1.0");
        JsonObject zsParams = zs.getAsJsonObject("otherParams");
        zsParams.addProperty("cash", 1.0);
        zsParams.addProperty("needSecondsZs", 30);
        zsParams.addProperty("needSecondsSh", 30);
        zsParams.addProperty("needSecondsSyd", 30);
        list.add(zs);
        JsonObject cashout = welfareRow("提现0.3元", "秒到账", "WITHDRAW", "u_register", 0, 1,
                WithdrawApi.withdrawn(user, "u_register") ? 1 : 0, "0.3");
        cashout.addProperty("toType", "doCashout");
        cashout.addProperty("buttonText", "去提现");
        list.add(cashout);
        JsonObject cpdParams = new JsonObject();
        cpdParams.addProperty("needSeconds", store.cpdNeedSeconds);
        cpdParams.addProperty("coin", store.cpdCoinSh);
        JsonObject data = new JsonObject();
        data.add("autoList", list);
        data.addProperty("surplus", WithdrawApi.withdrawalsLeft(user));
        data.addProperty("isShowCPDTip", true);
        data.add("cpdParams", cpdParams);
        return data;
    }

    private static JsonObject welfareRow(String title, String titleBottom, String carrierType, String unitId,
                                         int coin, int max, int complete, String cash) {
        JsonObject row = new JsonObject();
        row.addProperty("isShowHand", false);
        row.addProperty("title", title);
        row.addProperty("titleBottom", titleBottom);
        row.addProperty("buttonText", "去完成");
        row.addProperty("max", max);
        row.addProperty("complete", complete);
        row.addProperty("toType", "doTask");
        row.addProperty("carrierTypeEnum", carrierType);
        row.addProperty("unitId", unitId);
        row.addProperty("taskRewardCoin", coin);
        row.addProperty("cash", cash);
        JsonObject otherParams = new JsonObject();
        otherParams.addProperty("secondsLimit", 0);
        row.add("otherParams", otherParams);
        return row;
    }

    /** Signs the user in for today and answers the week: 0 signing, 1 the week done, 2 withdrawn. */
    private static JsonObject weekSign(Store.User user) {
        State state = user.tasks;
        LocalDate today = Store.today();
        state.signDays.add(today.toString());
        LocalDate monday = weekStart();
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject day = new JsonObject();
            day.addProperty("day", i + 1);
            day.addProperty("title", WEEK_DAYS[i]);
            day.addProperty("isSign", state.signDays.contains(monday.plusDays(i).toString()));
            days.add(day);
        }
        int signed = signedThisWeek(state);
        int status = state.withdrawnWeeks.contains(monday.toString()) ? 2 : signed >= 7 ? 1 : 0;
        // The full week pays its cash; this reply shows it (status 1), later ones show it done.
        if (status == 1) {
            user.cash += Double.parseDouble(WEEK_CASH);
            state.withdrawnWeeks.add(monday.toString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("buttonText", status == 2 ? "已完成提现" : status == 1 ? "立即提现" : "已签到" + signed + "天");
        data.addProperty("topCash", WEEK_CASH);
        data.add("list", days);
        data.addProperty("todayDay", today.getDayOfWeek().getValue());
        data.addProperty("buttonStatus", status);
        return data;
    }

    private static int signedThisWeek(State state) {
        LocalDate monday = weekStart();
        int signed = 0;
        for (int i = 0; i < 7; i++) {
            if (state.signDays.contains(monday.plusDays(i).toString())) {
                signed++;
            }
        }
        return signed;
    }

    private static LocalDate weekStart() {
        LocalDate today = Store.today();
        return today.minusDays(today.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
    }

    private static long lanternSeconds(State state) {
        long since = (Store.now() - state.lanternAt) / 1000;
        return Math.max(0, LANTERN_SECONDS - since);
    }

    private static long piggySeconds(State state) {
        long since = (Store.now() - state.piggyOpenedAt) / 1000;
        return Math.max(0, PIGGY_SECONDS - since);
    }

    /** Starts a new day's video count when the day has changed. */
    private static void today(State state) {
        String day = Store.today().toString();
        if (!day.equals(state.videoDay)) {
            state.videoDay = day;
            state.videoRewards = 0;
            state.videoHighShown = false;
        }
    }

    private static int drainageIndex(String key) {
        for (int i = 0; i < DRAINAGES.length; i++) {
            if (DRAINAGES[i][1].equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
