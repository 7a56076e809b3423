/*
 * Part of the backend stand-in (see BackendServer): the turntable tab. A draw is decided when the
 * app asks for it (clickTurn answers its key); its coins are credited when the draw's ad reward
 * request carries the key (creditDraw), which also counts the draw toward the day's progress and
 * the card, a run of days at the day's need; draws and the day's counts start anew each day
 * (Store.User.rollDay). Also the tab's grid and download list (an app's coins are paid by its
 * award claim after the install report, claimDownload), the marquee of wins, the user's ad
 * settings, the install report (reportCarrier) and the guest login.
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public final class TurnApi {
    /** The coins of the wheel's eight sectors. */
    static final int[] SECTOR_COINS = {100, 30, 200, 50, 300, 80, 500, 120};
    /** Draws a day needs to count toward the card, and the days in a row the card needs. */
    static final int TODAY_NEED = 15;
    static final int CARD_DAYS = 7;
    /** Seconds between two draws. */
    static final int SECONDS_LIMIT = 10;
    /** The grid: {title, toOtherKey, reward title}. */
    private static final String[][] BOTTOMS = {
            {"更多任务", "0", "热门"},
            {"试玩赚钱", "1", "热门"},
            {"邀请好友", "2", ""},
    };
    /** The apps to download: {title, package, coins}. */
    private static final Object[][] DOWNLOADS = {
            {"天气助手", "com.seltalia.weather", 300},
            {"计步达人", "com.seltalia.steps", 500},
    };
    private static final Random RANDOM = new Random();

    private TurnApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getTurnTableMsg", request -> turnData(request.requireUser(), server.baseUrl()));
        server.route("clickTurn", request -> {
            Store.User user = request.requireUser();
            String key = openDraw(user);
            if (key == null) {
                if (user.turnSurplus <= 0) {
                    throw new BackendServer.ApiError(400, "抽奖次数已用完");
                }
                int sector = RANDOM.nextInt(SECTOR_COINS.length);
                key = UUID.randomUUID().toString();
                user.turnDraws.put(key, new Store.TurnDraw(sector, SECTOR_COINS[sector]));
            }
            JsonObject data = new JsonObject();
            data.addProperty("turntableKey", key);
            return data;
        });
        server.route("getMarqueeMsg", request -> new ArrayList<>(store.turnWins));
        server.route("clickBottom", request -> {
            request.requireUser().turnBottomClicks.add(request.string("type"));
            return null;
        });
        server.route("reportCarrier", request -> {
            Store.User user = request.requireUser();
            String carrierType = request.string("carrierType");
            String key = request.string("key");
            if ("FIRSTDOWNLOADS".equals(carrierType) && TasksApi.isDrainageKey(key)) {
                TasksApi.reportDrainage(user, key, request.string("value"));
            } else if ("FIRSTDOWNLOADS".equals(carrierType) && "1".equals(request.string("value"))) {
                if (downloadIndex(key) < 0) {
                    throw new BackendServer.ApiError(400, "任务不存在");
                }
                user.turnInstalls.add(key);
            } else {
                user.carrierValues.put(carrierType, request.string("value"));
            }
            return null;
        });
        server.route("getUserTaskMsg", request -> userTaskMsg(request.requireUser()));
        server.route("tempLogin", request -> {
            Store.User user = store.newUser();
            user.isTemp = true;
            user.device = request.string("device");
            user.nickName = "游客" + user.pk_id;
            return LoginApi.userData(user);
        });
    }

    /**
     * Credits the draw of this key to the user once and answers its coins (the caller adds them to
     * the user's balance): one draw fewer, one more today, a completed day at the day's need.
     */
    public static int creditDraw(Store store, Store.User user, String key) throws BackendServer.ApiError {
        Store.TurnDraw draw = user.turnDraws.get(key);
        if (draw == null) {
            throw new BackendServer.ApiError(400, "抽奖不存在");
        }
        if (draw.credited) {
            throw new BackendServer.ApiError(400, "奖励已领取");
        }
        draw.credited = true;
        user.turnSurplus--;
        user.turnToday++;
        if (user.turnToday == TODAY_NEED) {
            user.turnDays++;
        }
        user.turnCreditedAt = Store.now();
        String name = user.mobile != null && user.mobile.length() >= 4
                ? "尾号" + user.mobile.substring(user.mobile.length() - 4) : String.valueOf(user.nickName);
        store.turnWins.add(0, "恭喜" + name + "抽中" + draw.coin + "金币");
        if (store.turnWins.size() > 20) {
            store.turnWins.remove(20);
        }
        return draw.coin;
    }

    /**
     * A download row's award claim: a turntable download's coins, once, after its install was
     * reported. A tasks-tab download (TasksApi) was paid when its install or use was reported.
     */
    static int claimDownload(Store.User user, String key) throws BackendServer.ApiError {
        if (TasksApi.isDrainageKey(key) || user.turnPaid.contains(key)) {
            throw new BackendServer.ApiError(400, "奖励已领取");
        }
        if (!user.turnInstalls.contains(key)) {
            throw new BackendServer.ApiError(400, "请先下载安装");
        }
        user.turnPaid.add(key);
        return (Integer) DOWNLOADS[downloadIndex(key)][2];
    }

    /** The key of the user's draw whose coins are not credited yet, or null. */
    private static String openDraw(Store.User user) {
        for (java.util.Map.Entry<String, Store.TurnDraw> entry : user.turnDraws.entrySet()) {
            if (!entry.getValue().credited) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static int downloadIndex(String key) {
        for (int i = 0; i < DOWNLOADS.length; i++) {
            if (DOWNLOADS[i][1].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject turnData(Store.User user, String baseUrl) {
        JsonObject data = new JsonObject();
        data.addProperty("surplus", user.turnSurplus);
        long sinceLast = (Store.now() - user.turnCreditedAt) / 1000;
        data.addProperty("secondsLimit", (int) Math.max(0, SECONDS_LIMIT - sinceLast));
        // With no draws left, the next round starts at midnight (Store.User.rollDay).
        long nextTime = user.turnSurplus > 0 ? 0 : (Store.today().plusDays(1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli() - Store.now()) / 1000;
        data.addProperty("nextTime", nextTime);
        data.addProperty("titleMsg", "看视频抽大奖，每天" + TODAY_NEED + "次连续" + CARD_DAYS + "天可得新人奖券");
        JsonArray bottoms = new JsonArray();
        for (String[] bottom : BOTTOMS) {
            JsonObject item = new JsonObject();
            item.addProperty("title", bottom[0]);
            item.addProperty("toOtherKey", bottom[1]);
            item.addProperty("rewardTitle", user.turnBottomClicks.contains(bottom[1]) ? "" : bottom[2]);
            bottoms.add(item);
        }
        data.add("bottoms", bottoms);
        JsonArray downloads = new JsonArray();
        for (Object[] download : DOWNLOADS) {
            String pkg = (String) download[1];
            JsonObject item = new JsonObject();
            item.addProperty("title", (String) download[0]);
            item.addProperty("pkg", pkg);
            item.addProperty("key", pkg);
            item.addProperty("coin", (Integer) download[2]);
            item.addProperty("downloadUrl", baseUrl + "apk/" + pkg + ".apk");
            item.addProperty("status", user.turnPaid.contains(pkg) ? 2 : user.turnInstalls.contains(pkg) ? 1 : 0);
            downloads.add(item);
        }
        data.add("downloadBottoms", downloads);
        JsonObject progress = new JsonObject();
        progress.addProperty("isShowBar", true);
        progress.addProperty("todayCompleteVedio", Math.min(user.turnToday, TODAY_NEED));
        progress.addProperty("todayNeedVedio", TODAY_NEED);
        progress.addProperty("completeDay", user.turnDays);
        progress.addProperty("isTodayIsComplete", user.turnToday >= TODAY_NEED);
        progress.addProperty("isCanToCard", user.turnDays >= CARD_DAYS);
        data.add("progressBar", progress);
        return data;
    }

    private static JsonObject userTaskMsg(Store.User user) {
        JsonObject rule = new JsonObject();
        rule.addProperty("surplus", user.videoSurplus);
        JsonObject rules = new JsonObject();
        rules.add("gromorE_VEDIO", rule);
        JsonObject flags = new JsonObject();
        for (String flag : new String[]{"isSplash", "isFull", "isHalf", "isVedio", "isExpress"}) {
            flags.addProperty(flag, true);
        }
        JsonObject data = new JsonObject();
        data.add("vedioRules", rules);
        data.addProperty("isFullToastFlag", false);
        data.addProperty("isFullToastFlagCity", false);
        data.addProperty("vedioRateInVedioAndFull", 80);
        data.addProperty("cashOutInsertScreenRate", 50);
        data.addProperty("gromoreAppid", "");
        data.add("gromoreFlagBean", flags);
        data.addProperty("isSceneFlag", false);
        data.addProperty("isAllSceneFlag", false);
        data.addProperty("showClickSeconds", 0);
        return data;
    }
}
